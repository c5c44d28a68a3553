package com.tencent.gcloudvoice;

public final class Manifest {
    /**
     * These names use the com.jaltalio.happymj package, not this class's package.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.jaltalio.happymj.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.jaltalio.happymj.push.permission.MESSAGE";
    }
}
