/*
 * Brings a file picked by the user into the app's reception directory and reads the header line of
 * such a file. copyFileToReceptionDir looks at the picked file's MIME type: a zip archive is
 * unpacked entry by entry under that directory, plain text is saved as articles.txt, and any other
 * type is left alone. parseFileHeader first checks that the Uri points to something readable, then
 * reads its first line and turns it into two integers.
 */
package com.jalreria.android.acquityam.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileIOUtils {

    public static void copyFileToReceptionDir(Context context, Uri filePicked) throws IOException
    {
        File storageDir = AMUtils.getStorageDirForReception(context);

        // Make directories if don't exist
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // Copy the picked file
        String fileType = context.getContentResolver().getType(filePicked);

        // Unzip if necessary
        if("application/zip".equals(fileType) ) {

            try (ZipInputStream zis = new ZipInputStream(context.getContentResolver().openInputStream(filePicked))) {
                ZipEntry ze;
                int nextByte;

                // Get next file
                while((ze = zis.getNextEntry()) != null) {

                    String filename = ze.getName();
                    File file = new File(storageDir, filename);

                    //Just in case of an unscrupulous admin trying to destroy the system
                    //by adding a file in the zip with a path like "../.." this supposed to force
                    // the error that it is trying to go below the home repository
                    if(!file.getCanonicalPath().startsWith(storageDir.getCanonicalPath())) {
                        throw new SecurityException("2131755351: " + filename);
                    }

                    // A folder entry is only created; a file's folders are created before it.
                    if (ze.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    file.getParentFile().mkdirs();

                    // Bytes are copied one at a time until read returns -1 at the end of the
                    // current entry; a file already present under that name is overwritten.
                    try (FileOutputStream fout = new FileOutputStream(file)) {
                        while ( (nextByte = zis.read()) != -1 )
                        {
                            fout.write(nextByte);
                        }
                    }
                    zis.closeEntry();
                }

            }
        }
        else if ("text/plain".equals(fileType)) {

            // The text file always goes to articles.txt whatever its picked name, replacing any
            // earlier copy.
            try (InputStream in = context.getContentResolver().openInputStream(filePicked);
                 FileOutputStream fileOutputStream = new FileOutputStream(storageDir + File.separator + "articles.txt")) {
                byte[] buffer = new byte[1024];
                int length;

                while ((length = in.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }
            }
        }
    }


    /**
     * Example: a first line "X12,345@" is trimmed, its first character skipped, and split at the
     * comma into "12" and "345@"; the trailing @ is dropped and the result is the pair (12, 345).
     */
    public static Pair<Integer, Integer> parseFileHeader(Context context, Uri fileUri) throws IOException, IllegalArgumentException {
        if (fileUri == null) {
            throw new IllegalArgumentException("[FileIOUtils] parseFileHeader: filePicked is null");
        }

        // Check file
        if ("file".equals(fileUri.getScheme())) {
            File file = new File(fileUri.getPath());
            if (!file.exists()) {
                throw new FileNotFoundException("[FileIOUtils] parseFileHeader: File does not exist: " + file.getPath());
            }
        } else {
            // For other URI schemes (like content://), try to open it with a ContentResolver
            Cursor cursor = context.getContentResolver().query(fileUri, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) cursor.close();
                throw new FileNotFoundException("[FileIOUtils] parseFileHeader: File not found or inaccessible: " + fileUri);
            }
            cursor.close();
        }

        BufferedReader reader = null;

        try {
            InputStream inputStream = context.getContentResolver().openInputStream(fileUri);

            if (inputStream == null)
                throw new IOException("[FileIOUtils] parseFileHeader: Failed to open InputStream for Uri: " + fileUri.toString());

            reader = new BufferedReader(new InputStreamReader(inputStream));

            String header = reader.readLine();

            // An empty stream makes readLine return null, so an empty file and a blank first line
            // both fail here.
            if (header == null || header.trim().isEmpty()) {
                throw new IllegalArgumentException("[FileIOUtils] parseFileHeader: Invalid header: header is null or empty");
            }

            String cleanHeader = header.trim();

            // delete BOM, if any
            if (cleanHeader.charAt(0) == '\uFEFF') {
                cleanHeader = cleanHeader.substring(1);
            }

            int commaIndex = cleanHeader.indexOf(',');

            if (commaIndex == -1) {
                throw new IllegalArgumentException("[FileIOUtils] parseFileHeader: Invalid header format: missing comma \u2192 " + cleanHeader);
            }

            String invNoStr = cleanHeader.substring(1, commaIndex);            // skip first char

            String patrimonyPart = cleanHeader.substring(commaIndex + 1);      // Part after the comma

            // Only one trailing @ is removed, so "345@@" keeps an @ and fails to parse.
            if (patrimonyPart.endsWith("@")) {                                 // Remove trailing '@' char, if any
                patrimonyPart = patrimonyPart.substring(0, patrimonyPart.length() - 1);
            }

            try {
                // parseInt accepts no spaces, so "X12, 345" fails on " 345" and ends as an
                // IllegalArgumentException.
                int invNo = Integer.parseInt(invNoStr);                        // parse numbers
                int patrimony = Integer.parseInt(patrimonyPart);

                return new Pair<>(invNo, patrimony);

            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("[FileIOUtils] parseFileHeader: Invalid header format: number parsing failed \u2192 " + nfe.getMessage());
            }

        } finally {
            // Closing the reader also closes the input stream beneath it; a close failure is only
            // logged, so it does not replace the returned pair or an earlier exception.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    AMUtils.logError("[FileIOUtils] parseFileHeader: failed to close reader. Details: " + e.getMessage());
                }
            }
        }
    }
}
