/*
 * Subclasses the support-library FileProvider unchanged, adding no fields or methods.
 */
package com.jaltalio.happymj;

import android.support.v4.content.FileProvider;

public class ApolloFileProvider extends FileProvider{
}
