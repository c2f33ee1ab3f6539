package com.pelbelix.live_library;

public final class R {
    private R() {}
    public static final class drawable {
        public static final int ic_launcher=0x7f0600b0;
        private drawable() {}
    }
    public static final class raw {
        public static final int novioce=0x7f0c0000;
        private raw() {}
    }
    public static final class string {
        public static final int app_name=0x7f0d0027;
        private string() {}
    }
}
