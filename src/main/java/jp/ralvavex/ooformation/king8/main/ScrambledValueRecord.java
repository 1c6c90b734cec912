package jp.ralvavex.ooformation.king8.main;

/**
 * The value is stored XORed with xorKey. XOR with the same key undoes it, so getValue
 * returns the original aValue.
 */
class ScrambledValueRecord {
    public String name = null;
    public String path = null;
    private static int xorKey = 0x00719fd9;
    private int scrambledValue = 0;
    public String checksum = null;
    public String note = null;

    public ScrambledValueRecord() {
    }

    public ScrambledValueRecord(String aName, String aPath, int aValue, String aChecksum, String aNote) {
        name = aName;
        path = aPath;
        scrambledValue = aValue ^ xorKey;
        checksum = aChecksum;
        note = aNote;
    }

    public int getValue() {
        return scrambledValue ^ xorKey;
    }

}
