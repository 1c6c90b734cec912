/*
 * Downloads a list of files from one base URL into a local directory on an AsyncTask background
 * thread, resuming where earlier attempts stopped. downloadFiles first sends a HEAD request for
 * each file to learn its size, and returns before any download if a size is missing. It then skips
 * files whose final copy already has that size, fetches the rest into a ".tmp" file with a Range
 * request, and renames that file when it is complete. Results are reported through publishProgress
 * and through public counters, with the outcome in errorCode.
 */
package jp.ralvavex.ooformation.king8.main;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

class FileDownloadTask extends AsyncTask {
    /**
     * Bytes of the current file held locally, counting those kept from earlier attempts.
     */
    public Integer fileBytes = 0;
    /**
     * Sum of the sizes from the HEAD pass; progress values are compared against it.
     */
    public Integer totalBytes = 0;
    /**
     * Bytes of files already complete, whether they were skipped as present or downloaded in this
     * run.
     */
    public Integer doneBytes = 0;
    public Integer doneFiles = 0;
    public Integer progressBytes = 0;
    /**
     * Ends as 1 when every file is present, 2 after a request failure or a status other than
     * 200/206, 3 after a write failure, and stays 0 after a cancel.
     */
    public int errorCode = 0;
    public String[] fileNames;
    public Integer[] fileSizes;
    public String baseUrl;
    public String destDir;

    /**
     * Each name is appended to base for its URL and to dir plus "/" for its path, so base must
     * carry its own trailing separator: base "B/" with "a.bin" gives "B/a.bin".
     */
    FileDownloadTask(String[] names, String dir, String base) {
        fileNames = names;
        destDir = dir;
        baseUrl = base;
        doneFiles = 0;
        progressBytes = 0;
        errorCode = 0;
    }

    /**
     * The parameters are not read, and the returned value is always 0; callers learn the outcome
     * from errorCode.
     */
    protected Integer downloadFiles(Integer... param) {
        int retCode = 0;
        HttpURLConnection urlConnection = null;

        // ++ get file sizes
        {
            // Every file is asked even after one fails, and a failed file keeps a null size; the
            // early return below keeps those nulls out of the download loop.
            int totalCount = fileNames.length;
            fileSizes = new Integer[totalCount];
            for (int i = 0; i < totalCount; i++) {

                try {
                    URL url = new URL(baseUrl + fileNames[i]);
                    urlConnection = (HttpURLConnection)url.openConnection();
                    urlConnection.setRequestMethod("HEAD");
                    urlConnection.connect();

                    if (urlConnection.getResponseCode() == 200) {
                        fileSizes[i] = urlConnection.getContentLength();
                        totalBytes += fileSizes[i];
                    } else {
                        errorCode = 2;
                    }
                    urlConnection.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    errorCode = 2;
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    errorCode = 2;
                } catch (IOException e) {
                    e.printStackTrace();
                    errorCode = 2;
                }
            }
        }

        if (errorCode == 2) {
            return retCode;
        }
        // -- get file sizes

        // ++ get files
        int totalCount = fileNames.length;
        for (int i = 0; i < totalCount; i++) {

            // The final file counts as done when its length equals the reported size. A missing
            // file has length 0, so a zero-length remote file also counts as done.
            File finalFile = new File(destDir + "/" + fileNames[i]);
            fileBytes = (int)finalFile.length();
            if (fileBytes.intValue() == fileSizes[i].intValue()) {
                doneBytes += fileSizes[i];
                doneFiles++;
                continue;
            }

            File outFile = new File(destDir, fileNames[i] + ".tmp");

            // A failed mkdirs is ignored here; the later FileOutputStream then throws, and the
            // file ends with errorCode 2.
            File outDir = outFile.getParentFile();
            try {
                if (!outDir.exists()) {
                    outDir.mkdirs();
                }
            } catch (SecurityException e) {
            }

            // The temp file's length is the resume offset: with 300 of 1000 bytes on disk, the
            // request is "bytes=300-1000".
            if (outFile.exists()) {
                fileBytes = (int)outFile.length();
            } else {
                fileBytes = 0;
            }

            boolean isCancelled = false;

            try {
                URL url = new URL(baseUrl + fileNames[i]);
                urlConnection = (HttpURLConnection)url.openConnection();
                String rangeString = String.format("bytes=%d-%d", fileBytes, fileSizes[i]);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Range", rangeString);
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                // 206 means the server honoured the Range. 200 is also accepted: it sends the whole
                // file, which then replaces the bytes of earlier attempts.
                if (responseCode == 200 || responseCode == 206) {
                    // A 200 restarts the count at 0, and append mode is off, so the old temp bytes
                    // are overwritten.
                    if (responseCode == 200) {
                        fileBytes = 0;
                    }
                    InputStream input = urlConnection.getInputStream();
                    // On 206, append mode keeps the bytes from earlier attempts.
                    FileOutputStream output = new FileOutputStream(outFile, responseCode == 206);
                    {
                        byte[] buffer = new byte[0x20000];
                        int readBytes = input.read(buffer);
                        while (readBytes != -1) {
                            try {
                                output.write(buffer, 0, readBytes);
                            } catch (IOException e) {
                                e.printStackTrace();
                                errorCode = 3;
                                return retCode;
                            }
                            // The published value is the bytes for the whole run. With doneBytes
                            // 5000, 300 bytes resumed and 200 just read, it is 5500.
                            fileBytes += readBytes;
                            publishProgress(new Integer[]{doneBytes + fileBytes});
                            progressBytes = doneBytes + fileBytes;

                            // Cancellation is checked once per 128 KiB chunk. The temp file is
                            // deleted, so the next run starts this file from byte 0.
                            if (isCancelled()) {
                                if (outFile.exists())
                                    outFile.delete();
                                isCancelled = true;
                                break;
                            }

                            readBytes = input.read(buffer);
                        }
                    }

                    output.close();
                } else {
                    // Any other answer reads nothing. The partial file is removed, so a later run
                    // asks for the whole file again.
                    outFile.delete();
                    errorCode = 2;
                    // This file is neither renamed nor counted; the loop moves on to the next one.
                    continue;
                }

                // A cancelled task stops here and leaves the remaining files alone.
                if (isCancelled) {
                    break;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                errorCode = 2;
                continue;
            } catch (ProtocolException e) {
                e.printStackTrace();
                errorCode = 2;
                continue;
            } catch (IOException e) {
                e.printStackTrace();
                errorCode = 2;
                continue;
            }

            // Only a stream read to its end reaches the rename, and the final name is what the
            // skip check looks for on the next run.
            outFile.renameTo(new File(destDir + "/" + fileNames[i]));

            doneBytes += fileBytes;
            doneFiles++;
        }

        // Files that failed were not counted, so errorCode 1 means every file completed or was
        // already present.
        if (doneFiles == totalCount) {
            errorCode = 1;
        }

        return retCode;
    }
    protected Object doInBackground(Object[] params) {
        return this.downloadFiles((Integer[])params);
    }

    /**
     * Drops the size table once the task has finished; the argument is not read.
     */
    public void clearSizes(Integer param) {
        fileSizes = null;
    }

    /**
     * Does nothing here; it receives the doneBytes + fileBytes values published during the
     * download.
     */
    protected void updateProgress(Integer... values) {
    }

    protected void onProgressUpdate(Object[] args) {
        this.updateProgress((Integer[])args);
    }

    public void onPostExecute(Object result)
    {
        this.clearSizes((Integer)result);
    }

    protected void onCancelled()
    {
    }

    public void onPreExecute()
    {
    }
}
