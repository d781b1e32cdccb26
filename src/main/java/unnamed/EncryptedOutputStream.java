/*
 * Encrypts bytes on their way to a file with AES in counter mode, and can continue an existing
 * file where it ends. The constructor positions the cipher at the file's current length and only
 * then opens the file, so a cipher failure leaves the file untouched. write passes each chunk
 * through the cipher, and close writes any remainder and closes the file.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes AES/CTR/NoPadding with the entry's key and IV, the form RosterFile.openInputStream reads
 * for audio files (".1", ".x1"). Appending continues the counter at the file's length.
 */
public final class EncryptedOutputStream extends FilterOutputStream {
    private final Cipher cipher;

    public EncryptedOutputStream(File file, byte[] key, IvParameterSpec iv, boolean append) throws IOException {
        super(null);
        // With append false, or with no file yet, the offset is 0 and the file is created or
        // emptied when it is opened.
        long offset = append && file.exists() ? file.length() : 0L;
        try {
            // The counter block for the offset is the IV plus the number of whole blocks before it.
            byte[] base = iv.getIV();
            // Example: offset 40 adds 40 / 16 = 2 to the IV, read as an unsigned number, and the
            // 40 % 16 = 8 bytes skipped below put the stream at the ninth byte of that block.
            BigInteger counter = new BigInteger(1, base).add(BigInteger.valueOf(offset / 16));
            byte[] raw = counter.toByteArray();
            byte[] block = new byte[16];
            int copy = Math.min(raw.length, 16);
            // toByteArray may add a leading sign byte, or a 17th byte after the counter passes
            // 2^128. Keeping the low 16 bytes, right-aligned, makes the counter wrap modulo 2^128.
            System.arraycopy(raw, raw.length - copy, block, 16 - copy, copy);
            this.cipher = Cipher.getInstance("AES/CTR/NoPadding");
            this.cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(block));
            // Skips the key stream bytes of a partly written last block.
            int skip = (int) (offset % 16);
            if (skip > 0) {
                // Encrypting zeros only advances the key stream; the output is dropped because
                // those bytes are already in the file.
                this.cipher.update(new byte[skip]);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        this.out = new FileOutputStream(file, offset > 0);
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        byte[] encrypted = cipher.update(b, off, len);
        // update may return null when there is nothing to output.
        if (encrypted != null) {
            out.write(encrypted);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // Counter mode has no padding, so doFinal normally adds no bytes; the file is closed
            // even if doFinal fails.
            byte[] rest = cipher.doFinal();
            if (rest != null && rest.length > 0) {
                out.write(rest);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            out.close();
        }
    }
}
