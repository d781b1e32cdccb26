/*
 * Encrypts written bytes with AES-CBC straight into a RandomAccessFile;
 * RosterFile.openOutputStream sets the fields before the first write. When appending, the existing
 * last padded block is rewritten on the first write, or at close if nothing was written. writable
 * guards against use after close and makes close run only once.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes AES/CBC/PKCS5Padding into a file, the form RosterFile.openInputStream reads for
 * non-audio files. RosterFile.openOutputStream sets it up: for a new file the cipher is ready; to
 * append (appendToExisting) the last block is decrypted with the block before it as IV, the
 * file is cut before it and its plain bytes are encrypted again ahead of the new data, so the CBC
 * chain and the padding stay valid. close writes the final, padded block.
 */
public final class EncryptingFileStream extends OutputStream {
    public byte[] singleByte;
    public RandomAccessFile file;
    public boolean writable;
    public SecretKeySpec key;
    public Cipher cipher;
    public boolean appendToExisting;

    /**
     * Example: a 64-byte file gives block 3 at byte 48 and its predecessor at byte 32. Decrypting
     * block 3 with block 2 as IV strips the padding, the file is cut to 48 bytes, and the plain
     * tail is fed to a cipher chained from block 2, so the new bytes continue the same chain.
     */
    private void prepareAppend() throws IOException {
        // Cleared first so that the preparation runs only once, even if it fails part way.
        appendToExisting = false;
        try {
            long length = file.length();
            byte[] previous = new byte[16];
            byte[] last = new byte[16];
            file.seek(length - 32);
            file.readFully(previous);
            file.readFully(last);
            Cipher decrypt = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decrypt.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(previous));
            // doFinal removes the PKCS5 padding, so plain holds between 0 and 15 bytes of real
            // data.
            byte[] plain = decrypt.doFinal(last);
            file.setLength(length - 16);
            file.seek(length - 16);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(previous));
            // update may hold back a partial block; those bytes stay in the cipher and are written
            // with the next data or at doFinal.
            byte[] encrypted = cipher.update(plain);
            if (encrypted != null) {
                file.write(encrypted);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void write(int b) throws IOException {
        singleByte[0] = (byte) b;
        write(singleByte, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (!writable) {
            throw new IOException("Stream closed");
        }
        if (appendToExisting) {
            prepareAppend();
        }
        byte[] encrypted = cipher.update(b, off, len);
        if (encrypted != null) {
            file.write(encrypted);
        }
    }

    @Override
    public void close() throws IOException {
        if (!writable) {
            return;
        }
        writable = false;
        try {
            if (appendToExisting) {
                prepareAppend();
            }
            // Writes the last block with its PKCS5 padding. When an append added no new data, this
            // re-creates the padded block that prepareAppend removed.
            file.write(cipher.doFinal());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            // The file is closed even when padding or writing fails.
            file.close();
        }
    }
}
