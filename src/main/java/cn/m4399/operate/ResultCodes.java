package cn.m4399.operate;

class ResultCodes {
    /**
     * Converts a server code into the SDK-defined code; a code of 0 becomes the default code.
     * @param rawCode From server
     * @param def The default code.
     * @return Converted code
     */
    static int normalizeCode(int rawCode, int def) {
        // 103000 maps to 0 and is not replaced by def. Only a raw 0 takes def, 200020 becomes
        // 80200, and every other code passes through unchanged.
        if (rawCode == 103000) {
            return 0;
        } else if (rawCode == 200020) {
            return 80200;
        } else if (rawCode == 0) {
            return def;
        }
        return rawCode;
    }
}
