package unnamed;

/**
 * One round step over a shared CipherState. The implementations keep their data in that state; the
 * two arrays are part of the signature only.
 */
interface BlockProcessor {
    void processBlock(byte[] input, byte[] output);
}
