/*
 * Fetches one byte range of a URL into a local file through libGDX's asynchronous HTTP API,
 * exposing status and a 0 to 100 progress for polling. Before sending, an existing file makes the
 * part resume after the bytes already on disk, or finish at once if the range is covered. The
 * response listener runs apart from the caller and copies the body in 1 KB chunks. A 206 reply
 * appends when resuming, and a 200 reply overwrites the file.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadPart {

    public String url;
    public FileHandle fileSink;
    public long startByte;
    public long endByte;

    // 1 = running, 2 = complete, 3 = failed
    public int status;
    /**
     * Percent of the requested bytes written so far, updated on every chunk.
     */
    public int progress;
    public boolean resuming = false;
    /**
     * Original start of the range; resume offsets are added to this and not to startByte, so a
     * repeated download call doesn't count bytes on disk twice.
     */
    private final long rangeStart;

    public DownloadPart(String file_url, FileHandle fileSink, long start_range, long end_range) {

        this.url = file_url;
        this.fileSink = fileSink;
        this.startByte = start_range;
        this.rangeStart = start_range;
        this.endByte = end_range;
    }

    public void download() {
        System.out.println("DownloadPart->download:" + url + ", byte_range=" + startByte + "-" + endByte);
        status = 1;
        resuming = false;
        try {
            if (fileSink.exists()) {
                System.out.println("DownloadPart file detected: resuming..." + fileSink.length());
                // Example: range 1000-1999 with 400 bytes on disk resumes at 1400 and requests
                // 1400-1999.
                startByte = rangeStart + fileSink.length();
                resuming = true;
                //the part has already been fully downloaded
                if(startByte >= endByte){
                    progress = 100;
                    status = 2;
                    return;
                }
            }
            Net.HttpRequest request = new Net.HttpRequest("GET");
            request.setHeader("Range", "Bytes=" + startByte + "-" + endByte);
            request.setUrl(url);
            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {

                @Override
                public void handleHttpResponse(Net.HttpResponse response) {
                    InputStream is = null;
                    OutputStream os = null;
                    try {
                        int statusCode = response.getStatus().getStatusCode();
                        int statusCode2 = statusCode;
                        // A 200 sends the whole body, so it replaces any existing data.
                        if (statusCode2 == 206 ||
                             statusCode2 == 200) {
                            // Positive here, since a covered range returned earlier; in the
                            // example it is 599, so after 300 bytes progress is (int)(300 / 599 *
                            // 100) = 50.
                            long dowloadSize = endByte - startByte;
                            is = response.getResultAsStream();
                            // Appends only when resuming and the server honoured the range with a
                            // 206.
                            os = fileSink.write(resuming && statusCode2 == 206);
                            byte[] buff = new byte[1024];
                            int n;
                            long totalBytesRead = 0;

                            while (true) {
                                n = is.read(buff, 0, buff.length);
                                if (n == -1) {
                                    is.close();
                                    os.close();
                                    break;
                                }
                                os.write(buff, 0, n);
                                totalBytesRead += n;
                                progress = (int) (((double) totalBytesRead / dowloadSize) * 100);
                            }
                            DownloadPart.this.status = 2;
                        } else {
                            System.out.print("Response Failed exception " + url);
                            DownloadPart.this.status = 3;
                        }
                    } catch (Throwable exception) {
                        System.out.print("Response Failed exception " + url);
                        exception.printStackTrace();
                        DownloadPart.this.status = 3;
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (os != null) {
                                os.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Every path that did not finish the copy, exceptions included, ends as
                        // failed (3).
                        if (DownloadPart.this.status != 2)
                            DownloadPart.this.status = 3;
                    }
                }

                @Override
                public void failed(Throwable exception) {
                    System.out.print("Response Failed Failed " + url);
                    exception.printStackTrace();
                    status = 3;
                }

                @Override
                public void cancelled() {
                }

            });
        } catch (Exception e) {
            // Exceptions raised before the request is sent are only printed, and status stays 1.
            e.printStackTrace();
        }

    }
}
