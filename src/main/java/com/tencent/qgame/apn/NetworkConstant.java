package com.tencent.qgame.apn;

/**
 * Network constants shared by the TSDK network classes; NetworkTypeTranlate implements it.
 */
public interface NetworkConstant {
}
