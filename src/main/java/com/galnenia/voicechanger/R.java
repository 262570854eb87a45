package com.galnenia.voicechanger;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090018;
        public static final int activity_vertical_margin=0x7f09004a;
    }
    public static final class id {
        public static final int action_settings=0x7f0f0561;
    }
    public static final class layout {
        public static final int activity_main=0x7f040027;
    }
    public static final class menu {
        public static final int main=0x7f100000;
    }
    public static final class string {

        public static final int action_settings=0x7f08001a;
        public static final int app_name=0x7f08009c;
        public static final int hello_world=0x7f08013a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a007b;
        public static final int AppTheme=0x7f0a007c;
    }
}
