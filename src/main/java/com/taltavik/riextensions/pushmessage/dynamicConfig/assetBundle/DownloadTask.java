/*
 * Works through asset packages by downloading their files over HTTP into temporary files, resuming
 * partial files with a Range request, and verifying and extracting each file before finalizing it.
 * processPackages drives the work: it first empties the request queue, which requestPackage fills
 * or reorders, then takes the next entry of the shared AssetDownloadManager.packages list.
 * downloadPackage acts on whatever currentPackage holds, so that field must be set before it is
 * called. A package that fails is stored in retryPackage with lastFailureTime and is not tried
 * again until 5000 ms have passed.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle;

import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.debug.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads asset packages one at a time, serving the request queue before the packages list;
 * packageIndex only advances once a package is downloaded, fetched or found not mandatory.
 */
public class DownloadTask
{
    public AndroidProgressDialogBox progressDialog;
    /**
     * queuedPackage is the package last passed to requestPackage. currentPackage is the package
     * being worked on and is read by downloadPackage. retryPackage is the last package that
     * failed, held back for the retry wait.
     */
    public AssetPackage queuedPackage, currentPackage, retryPackage;
    public int packageIndex;
    /**
     * downloadSucceeded is set for each file inside downloadPackage and read after its file loop.
     * queuePaused keeps processPackages from serving the queue.
     */
    public boolean downloadSucceeded = false, queuePaused = false;
    public ArrayList<AssetPackage> queue = new ArrayList<AssetPackage>();
    /**
     * Holds a reference to the same list object as AssetDownloadManager.packages at construction
     * time; packageIndex points into it.
     */
    public com.taltavik.platform.ArrayList packages = AssetDownloadManager.packages;
    /**
     * currentTime is written only inside the retry check, as a side effect of the short-circuit
     * condition.
     */
    public long currentTime = 0, lastFailureTime = 0;    //For Retries

    public void processPackages()
    {
        // Loops until every package is handled; a package that is neither downloaded nor
        // mandatory (isMandatory) is skipped.
        for (; packageIndex < packages.size();)
        {
            // Returns as soon as AssetDownloadManager.isDownloading is set and leaves packageIndex
            // unchanged, so a later call resumes at the same package.
            if (AssetDownloadManager.isDownloading) return;

            // The queue is served first: this inner loop runs until the queue is empty or paused
            // before the packages list is touched again.
            while (!queue.isEmpty() && !queuePaused)
            {
                currentPackage = queue.get(0);

                // The condition short-circuits, so any package other than retryPackage is tried at
                // once and only retryPackage waits. Example: a failure at time 10000 holds that
                // package back until currentTime reaches 15000.
                if (retryPackage == null || retryPackage != currentPackage || (currentTime = System.currentTimeMillis()) - lastFailureTime >= 5000) //Retry Package after 5 seconds
                    if (downloadPackage(true)) //High Priority
                    {
                        // The package is removed only after success. On failure it stays at the
                        // head of the queue.
                        queue.remove(currentPackage);
                        retryPackage = null;
                    }
                    else
                    {
                        retryPackage = currentPackage;
                        lastFailureTime = System.currentTimeMillis();
                    }
            }

            currentPackage = (AssetPackage) packages.get(packageIndex);

            if (retryPackage == null || retryPackage != currentPackage || (currentTime = System.currentTimeMillis()) - lastFailureTime >= 5000) //Retry Package after 5 seconds
                if (currentPackage.isDownloaded())
                {
                    packageIndex++;
                    retryPackage = null;
                }
                else if (currentPackage.isMandatory)
                {
                    // When a mandatory package fails, packageIndex stays the same, so the loop
                    // comes back to that package after the wait instead of moving on.
                    if (downloadPackage(false)) packageIndex++; //Low Priority
                    else
                    {
                        retryPackage = currentPackage;
                        lastFailureTime = System.currentTimeMillis();
                    }
                }
                else packageIndex++;
        }
    }

    /**
     * Downloads each incomplete file of currentPackage in order. It returns false when
     * AssetDownloadManager.isDownloading interrupts, when a file fails its checks or on any
     * exception, and returns true only after the completion steps for the package have run.
     */
    public final boolean downloadPackage(boolean highPriority)
    {
        InputStream input = null;
        FileOutputStream output = null;

        try
        {
            // Turns off HTTP keep-alive for the whole process through the system property, so each
            // file uses a new connection.
            System.setProperty("http.keepAlive", "false");
            for(int i=0; i<currentPackage.files.size(); i++)
            {
                AssetFile file = currentPackage.files.get(i);
                // Files that are already complete are skipped, but the isDownloading check still
                // lets another download end the loop here.
                if (file.isComplete)
                {
                    if (AssetDownloadManager.isDownloading) return false;
                    continue;
                }

                URL url = new URL(file.downloadUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Only the read timeout is set, 5000 ms between reads.
                connection.setReadTimeout(5000);

                // Downloads go to a path ending in _temp. The suffix is added only once, so a
                // retry reuses the same partial file.
                if (!file.targetFile.getPath().contains("_temp")) file.targetFile = new File(file.targetFile.getPath() + "_temp");
                // Resume case: an existing temp file shorter than fileSize is appended to.
                // Example: 40000 bytes on disk asks for bytes=40000- and writes from offset 40000.
                // If there is no file, or it is already at fileSize or larger, it is truncated and
                // downloaded from the start.
                if(file.targetFile.exists() && file.targetFile.length() < file.fileSize)
                {
                    //Download the remaining part of the file
                    connection.setRequestProperty("Range", "bytes=" + file.targetFile.length() + "-");
                    // Identity encoding stops the server from compressing the body, so the byte
                    // offset in the Range header matches the bytes on disk.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    output = new FileOutputStream(file.targetFile, true); //Append to the existing file
                }
                else output = new FileOutputStream(file.targetFile); //Create a new file

                // getResponseCode sends the request, so the headers above must be set before this
                // line.
                log("Connection response Code" + connection.getResponseCode());
                log("Connection Content length" + connection.getContentLength());

                input = connection.getInputStream();
                byte[] data = new byte[1024];
                int count;
                long temp = 0;

                // Reads in 1024-byte chunks until read returns -1 at the end of the stream. temp
                // counts the bytes of this file written in this attempt.
                while ((count = input.read(data)) > 0)
                {
                    try
                    {
                        // If requestPackage has put a different package at the head of the queue,
                        // the transfer stops so processPackages can serve that package. The bytes
                        // already written stay in the temp file for a later resume.
                        if (!queue.isEmpty() && currentPackage != queue.get(0)) //Another package is first in the queue, go back to queue
                        {
                            input.close();
                            output.close();
                            connection.disconnect();

                            downloadSucceeded = false;
                            if (AssetDownloadManager.isDownloading)
                                return false;

                            // break leaves only the read loop; control goes on to the size update
                            // and the checks after it.
                            break;
                        }
                        //writing data to file
                        output.write(data, 0, count);
                        temp += count;

                        //progress of file download
                        int currentPackageProgress = (int) ((currentPackage.downloadedSize + temp) / (float) currentPackage.requiredBytes * 100);
                        // The percentage is kept in the version field of the package, which is
                        // then passed to updateProgress.
                        currentPackage.version = currentPackageProgress;
                        updateProgress(currentPackage.version, currentPackage.downloadedSize + temp);
                    }
                    catch (Exception e)
                    {
                        // An error while writing one chunk is swallowed and the loop reads the
                        // next chunk. The stack trace is printed only while
                        // DynamicConfigManager.fetching is set.
                        if (DynamicConfigManager.fetching) e.printStackTrace();

                    }
                }
                // Bytes from this attempt are added to the running package total, which the next
                // file's progress starts from.
                currentPackage.downloadedSize +=temp;

                // The checks run in order and stop at the first failure: file checksum, zip
                // extraction, then the group checksum against previousFileName in the asset
                // directory.
                if(!file.verifyFileChecksum() || !file.extractZip() || !file.verifyGroupChecksum(new File(AssetDownloadManager.assetDirectory,file.previousFileName)))
                {
                    updateProgress(-1,currentPackage.downloadedSize);
                    input.close();
                    output.close();
                    connection.disconnect();
                    downloadSucceeded = false;
                    AssetFile.cacheRoot = null;

                    if (AssetDownloadManager.isDownloading)
                        return false;

                    // break ends the file loop, so the remaining files are not attempted, and the
                    // result below depends on downloadSucceeded, which is now false.
                    break;
                }

                input.close();
                output.close();
                connection.disconnect();
                // finalizeFile runs only after all three checks pass. cacheRoot then holds this
                // file's URL, so after the loop it names the last file finalized.
                file.finalizeFile();
                downloadSucceeded = true;
                AssetFile.cacheRoot = file.downloadUrl;
            }

            if(downloadSucceeded)
            {
                log("Download completed for package" + currentPackage.packageName);
                updateProgress(100, currentPackage.downloadedSize);
                currentPackage.onDownloadComplete();

                if (AssetDownloadManager.progressListener != null)
                {
                    try
                    {
                        // The listener receives the package name and cacheRoot. Its exceptions are
                        // caught so they cannot turn a finished download into a failure.
                        AssetDownloadManager.progressListener.onPackageEvent("downloaded", currentPackage.packageName, AssetFile.cacheRoot);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            log("Download failed for package" + currentPackage.packageName);
            updateProgress(-1, currentPackage.downloadedSize);

            currentPackage.resetState();
            return false;
        }
        catch (Exception e)
        {
            updateProgress(-1, currentPackage.downloadedSize);
            // processPackages also sets lastFailureTime for every failed attempt, so the 5000 ms
            // wait is measured from the last failure.
            lastFailureTime = System.currentTimeMillis();
            if (DynamicConfigManager.fetching) e.printStackTrace();
            return false;
        }
        finally
        {
            // input and output hold only the streams of the last file opened; the streams of
            // earlier files were already closed inside the loop.
            if (input != null)
            {
                try
                {
                    input.close();
                } catch (IOException e)
                {
                    if (DynamicConfigManager.fetching) e.printStackTrace();
                }
            }
            if (output != null)
            {
                try
                {
                    output.close();
                }
                catch (IOException e)
                {
                    if (DynamicConfigManager.fetching) e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queues the package only if needsDownload is true. A buffered request goes to the tail once,
     * and duplicates are ignored. An unbuffered request moves to the head, which makes a running
     * downloadPackage for another package stop its transfer at the next chunk. prepareDownload
     * runs only for an unbuffered request with shouldProcessQueue set, even if nothing was queued.
     */
    public void requestPackage(AssetPackage requestedPackage, boolean shouldProcessQueue, boolean shouldBuffer, AndroidProgressDialogBox.AndroidProgessListener callback)
    {
        // queuedPackage is recorded whether or not the package is queued.
        queuedPackage = requestedPackage;

        if (requestedPackage.needsDownload()) //Add package to download queue if it needs downloading
        {
            if (shouldBuffer) //Add to end of queue
            {
                if (!queue.contains(requestedPackage)) queue.add(requestedPackage);
            }
            else // Move to beginning of queue
            {
                // Removing the package first keeps it in the queue at most once.
                if (queue.contains(requestedPackage)) queue.remove(requestedPackage);
                queue.add(0, requestedPackage);
            }
        }

        if (shouldProcessQueue && !shouldBuffer) prepareDownload(requestedPackage, callback);
    }

    public final void log(String message)
    {
        Debug.log("<<DownloadTask>> " + message);
    }

    public final void updateProgress(int progress, long downloadedBytes)
    {

    }

    public final void prepareDownload(AssetPackage requestedPackage, AndroidProgressDialogBox.AndroidProgessListener callback)
    {

    }

}
