/*
 * Describes one downloadable asset and decides whether it is already present, checks it by MD5 and
 * unpacks it when zipped. prepareDestination builds the target path under
 * AssetDownloadManager.assetDirectory. It marks the file complete if it finds a matching earlier
 * extraction, an existing file with the right checksum, or a copy bundled in the app assets. Hex
 * digests are padded to 32 characters and compared without regard to case.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetFile {

    /**
     * Passed as the payload of the noInternet progress event.
     */
    public static String cacheRoot;
    /**
     * Holds the subdirectory folder during prepareDestination, then the downloaded file inside it.
     */
    public File targetFile;
    /**
     * Set only for zipped files: the folder the archive unpacks into.
     */
    public File extractDir;

    public boolean isZipped;
    public boolean isUnzipped;
    public boolean isComplete;

    public String downloadUrl;
    public String assetFileName;
    public String expectedMd5;
    public String subDirectory;
    /**
     * An empty groupMd5 or previousFileName skips the group check; both must be non-null when it
     * is evaluated.
     */
    public String groupMd5;
    public String previousFileName;
    public long fileSize;


    public AssetFile() {
    }


    /**
     * Hashes every file under previousDir, joins the hex digests, sorts the joined characters and
     * hashes that string, so the result does not depend on listing order. Example with shortened
     * digests: "b2" and "a1" join to "b2a1" and sort to "12ab". A null directory or any exception
     * fails the check.
     */
    public boolean verifyGroupChecksum(File previousDir) {
        if (previousFileName.equals("") || groupMd5.equals("")) {
            return true;
        }
        if (previousDir != null) {
            try {
                ArrayList<String> digests = new ArrayList<>();
                collectFileHashes(previousDir, digests);
                String toConcatenate = "";
                for (String s : digests) {
                    toConcatenate += s;
                }
                char[] tempArray = toConcatenate.toCharArray();
                Arrays.sort(tempArray);
                String concatenate = new String(tempArray);
                MessageDigest m = MessageDigest.getInstance("MD5");
                m.update(concatenate.getBytes());
                byte[] digest = m.digest();
                BigInteger bigInt = new BigInteger(1, digest);
                String md5Hex = bigInt.toString(16);
                // Now we need to zero pad it if you actually want the full 32 chars.
                while (md5Hex.length() < 32) {
                    md5Hex = "0" + md5Hex;
                }
                return md5Hex.equalsIgnoreCase(groupMd5);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * A path that is not an existing directory is hashed as a single file. A missing path adds
     * nothing, because computeFileHash cannot open it.
     */
    public void collectFileHashes(File dir, ArrayList<String> digests) {

        if (dir != null && dir.exists() && dir.listFiles() != null) {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    collectFileHashes(file, digests);
                } else {

                    computeFileHash(file, digests);
                }
            }
        } else {
            computeFileHash(dir, digests);
        }
    }

    /**
     * Each of the three checks below can call finalizeFile, so it may run more than once, and
     * later checks still run after an earlier one succeeds.
     */
    public void prepareDestination() {
        targetFile = new File(AssetDownloadManager.assetDirectory, subDirectory);
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }

        // The file name is the URL's last path segment; for example, a URL ending in
        // /pack_temp.zip gives pack_temp.zip.
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);

        // A zipped file unpacks into the subdirectory folder itself, next to the archive.
        if (isZipped) {
            extractDir = targetFile;
        }
        targetFile = new File(targetFile, fileName);

        // An earlier extraction named by previousFileName counts as this file when its combined
        // hash matches groupMd5.
        if (isZipped && !previousFileName.equals("")) {
            File previousDownloadFile = new File(AssetDownloadManager.assetDirectory, previousFileName);
            if (previousDownloadFile.exists()) {
                boolean isValid = verifyGroupChecksum(previousDownloadFile);
                if (isValid) {
                    finalizeFile();
                }
            }
        }

        if (targetFile.exists() && verifyFileChecksum()) {
            finalizeFile();
        }
        try {
            // An empty subDirectory skips this check. Otherwise, a file of the same name in the
            // app's bundled assets marks this one complete.
            if (!subDirectory.equals("") && Arrays.asList(((Context) ExtensionManager.activity).getAssets().list(subDirectory)).contains(assetFileName)) {
                finalizeFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads targetFile through MD5 in 16 KB chunks. An empty expectedMd5 always passes. A null
     * targetFile, or any read error including a missing file, returns false.
     */
    public boolean verifyFileChecksum() {
        if (expectedMd5.equals("")) return true;
        if (targetFile != null) {
            FileInputStream is = null;
            byte[] buffer = null;

            try {
                buffer = new byte[16384];
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                int count;
                is = new FileInputStream(targetFile);
                while ((count = is.read(buffer)) > 0) {
                    md5.update(buffer, 0, count);
                }
                byte[] digest = md5.digest();
                BigInteger bigInt = new BigInteger(1, digest);
                String md5Hex = bigInt.toString(16);
                // Now we need to zero pad it if you actually want the full 32 chars.
                while (md5Hex.length() < 32) {
                    md5Hex = "0" + md5Hex;
                }
                return md5Hex.equalsIgnoreCase(expectedMd5);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return false;
    }


    /**
     * Returns true at once for a file that is not zipped. A directory entry creates its own folder
     * and a file entry its parent folder. If a folder cannot be created, it returns false and
     * keeps what was already written. After the last entry, the archive is deleted and isUnzipped
     * is set; any exception returns false and keeps the archive.
     */
    public boolean extractZip() {
        ZipInputStream zipInputStream = null;
        try {
            if (!isZipped) return true;
            // Open the input stream
            int BUFFER_SIZE = 1024;
            zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(targetFile)));
            ZipEntry zipEntry = null;
            // Read each entry
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // Resolve the output file
                File outFile = new File(extractDir, zipEntry.getName());
                // Skip entries that would be written outside the extraction directory
                if (extractDir != null && !outFile.getCanonicalPath().startsWith(extractDir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                // Make sure that the parent directories exist
                File oParent = zipEntry.isDirectory() ? outFile : outFile.getParentFile();
                // Create the parent folder
                if (oParent.isDirectory() || oParent.mkdirs()) {
                    if (!zipEntry.isDirectory()) {
                        // Create the output file
                        FileOutputStream fos = new FileOutputStream(outFile);
                        // Loop over the data
                        try {
                            byte[] buffer = new byte[BUFFER_SIZE];
                            for (int bytesRead; (bytesRead = zipInputStream.read(buffer)) != -1; )
                                fos.write(buffer, 0, bytesRead);
                        } finally {
                            // Close resources
                            fos.close();
                        }
                    }
                } else {
                    return false;
                }
            }
            isUnzipped = true;
            targetFile.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.closeEntry();
                    zipInputStream.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }


        return false;
    }

    /**
     * Adds one 32-character hex digest for each file it can open, in visit order. A file that
     * cannot be opened adds nothing, so the group hash is then built from fewer digests.
     */
    public void computeFileHash(File file, ArrayList<String> digests) {

        byte[] buffer = null;
        FileInputStream input = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            buffer = new byte[1024];
            input = new FileInputStream(file);
            int read = -1;
            while ((read = input.read(buffer)) > 0) {
                md.update(buffer);
            }
            byte[] digest = md.digest();
            BigInteger bigInt = new BigInteger(1, digest);
            String md5Hex = bigInt.toString(16);
            // Now we need to zero pad it if you actually want the full 32 chars.
            while (md5Hex.length() < 32) {
                md5Hex = "0" + md5Hex;
            }
            digests.add(md5Hex);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * String.replace removes every _temp in the whole path, directory names included. If the
     * rename fails, targetFile keeps its _temp path while isComplete is still true.
     */
    public void finalizeFile(){
        isComplete = true;
        if (targetFile.getName().contains("_temp")) {
            File file = new File(targetFile.getPath().replace("_temp", ""));
            if (targetFile.renameTo(file)) {
                targetFile = file;
            }
        }
    }

}
