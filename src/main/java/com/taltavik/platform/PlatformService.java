/*
 * Static gateway between game code and the platform: it forwards loading, gesture, memory and
 * device queries to GameGDX.instance and its platform object, wraps its random generator, formats
 * and compares yyyy_MM_dd date strings, builds dialogs, and runs blocking HTTP calls through
 * Gdx.net. The HTTP methods share the static response, bitmap and responseReceived fields: each
 * resets the field it returns, sends the request, and polls every 200 ms until a libGDX callback
 * sets responseReceived, then returns the shared value. The POST methods first claim
 * requestInProgress through acquireRequest. Error reports queue in errorReports and are drained by
 * a background thread started when the class loads.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.customGuiOBjects.DialogueBoxWidImage;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.sf2.NetworkResponseListener;

import java.nio.IntBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlatformService {
    /**
     * Body of the most recent HTTP response, written by the network callbacks and read back after
     * the wait loop; null after a failed transfer or a non-200 POST.
     */
    public static String response = null;
    /**
     * Result slot for getBitmapFromServer, filled on the render thread once the texture exists.
     */
    public static Bitmap bitmap = null;
    /**
     * Completion flag shared by all request methods; the response callbacks set it to true, which
     * ends the 200 ms wait loops.
     */
    public static boolean responseReceived = false;
    public static boolean vibrating = false;
    /**
     * Held while a POST-style request runs; claimed only through acquireRequest, so two threads
     * cannot both take it.
     */
    public static volatile boolean requestInProgress = false;
    /**
     * Reverse lookup from hashString results to the last string that produced them; resetState
     * replaces it with a new empty map.
     */
    public static DictionaryKeyValue<Integer, String> hashCache = new DictionaryKeyValue<Integer, String>();

    public static boolean shouldRateApp() {
        return GameGDX.instance.shouldRateApp();
    }

    public static void startLoading() {
        GameGDX.instance.startLoading();
    }

    public static void clearGameFlags() {
        // Only drops the reference and the flag; the loading thread itself is not stopped or
        // joined here.
        GameGDX.instance.loadingThread = null;
        GameGDX.instance.isLoading = false;
    }

    /**
     * Pending reports, filled by reportError and emptied by the background thread below;
     * reportError lets it grow to at most 11 entries.
     */
    public static ArrayList<ErrorReport> errorReports = new ArrayList<ErrorReport>();

    static {
        try {
            // Started once when the class loads, this thread checks the queue every 100 ms for the
            // life of the process.
            new Thread() {
                public void run() {
                    while (true) {
                        try {
                            if (errorReports.size() > 0) {
                                // Header fields come first, each report then adds numbered keys,
                                // and the final reportCount tells how many numbers were used.
                                String data = "name=" + GameGDX.instance.getPlatformName() + "&platform=android&version=" + GameGDX.instance.getPlatformVersion() + "&device=" + PlatformService.getDeviceId() + "&";
                                int count = 0;
                                for (int i = 0; i < errorReports.size(); i++) {
                                    ErrorReport report = errorReports.get(i);
                                    // Skipped entries use up no index: for reports A, null, B the
                                    // keys are title0 and title1, and reportCount is 2.
                                    if (report == null || report.exception == null) {
                                        continue;
                                    }

                                    data += "title" + count + "=" + report.message + "&";
                                    data += "exception" + count + "=" + report.exception + "&";
                                    data += "stacktrace" + count + "=" + PlatformService.getReportStackTrace(report) + "&";
                                    data += "innerexception" + count + "=" + report.exception.getLocalizedMessage() + "&";
                                    data += "data" + count + "=&";

                                    count++;
                                }

                                data += "reportCount" + "=" + count;

                                // Clearing here empties the queue once per pass, so each report
                                // read above goes into one batch.
                                errorReports.clear();
                            }

                        } catch (Exception e) {
                            // Catching inside the loop keeps the thread alive after a failed pass;
                            // since clear was not reached, the next pass retries the reports still
                            // queued.
                            Debug.printException("ReportError Thread", e);
                        }

                        sleepThread(100);
                    }
                }
            }.start();
        } catch (Exception e) {
            Debug.printException("ReportErrorStart", e);
        }
    }

    public static String getReportStackTrace(ErrorReport report) {
        return getExceptionStackTrace(report);
    }

    public static String getExceptionStackTrace(ErrorReport report) {
        // Each stack frame becomes one line; report.exception must be non-null, which the
        // background thread checks before calling.
        return PlatformService.stackTraceToString(report.exception.getStackTrace());
    }


    public static long hoursBetweenDates(String firstDate, String secondDate) {
        // Both strings must match yyyy_MM_dd; they parse as local midnight, so dates one calendar
        // day apart give 24, and a second date before the first gives a negative count.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        try {
            Date d1 = dateFormat.parse(firstDate);
            Date d2 = dateFormat.parse(secondDate);
            long diff = d2.getTime() - d1.getTime();
            return TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Unparseable input falls through to here, so a parse failure reads the same as two equal
        // dates.
        return 0;
    }

    public static long daysBetweenDates(String firstDate, String secondDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        try {
            Date d1 = dateFormat.parse(firstDate);
            Date d2 = dateFormat.parse(secondDate);
            long diff = d2.getTime() - d1.getTime();
            // convert truncates toward zero, so any gap short of a whole multiple of 24 hours
            // rounds down in size.
            return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Parse errors return 0, the same as equal dates.
        return 0;
    }

    public static void showMessageDialog(String header, String message) {
        String[] buttons = new String[1];
        buttons[0] = "Ok";
        // Uses fixed dialog id 2 with a single Ok button, the same id showDialogWithButton uses.
        DialogBoxView box = new DialogBoxView(2, header, message, buttons, null, null);
        box.show();

    }

    public static void initGesture() {
        GameGDX.instance.gesture = new MyGesture();
    }

    public static void disposeGesture() {
        GameGDX game = GameGDX.instance;
        MyGesture gesture = game.gesture;
        if (gesture != null) {
            // The listener and detector are cleared before the gesture is dropped; once
            // game.gesture is null, later calls do nothing.
            gesture.listener = null;
            gesture.detector = null;
            game.gesture = null;
        }
    }

    public static void clearGameData() {
        GameGDX.instance.releaseServices();
    }

    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        // Formats the device's local date in the same yyyy_MM_dd shape the parse and compare
        // methods expect.
        SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd");
        return df.format(c.getTime());
    }

    public static int getMaxTextureSize() {
        // Sixteen ints leave room for GL queries that return several values; only the first is
        // read.
        IntBuffer buffer = BufferUtils.newIntBuffer(16);
        // 3379 is GL_MAX_TEXTURE_SIZE
        Gdx.gl20.glGetIntegerv(3379, buffer);
        // Gdx.gl20 must be called on the render thread that owns the GL context, so this method
        // belongs there too.
        int temp = buffer.get();

        return temp;
    }

    public static int getDayOfWeek() {
        // Date.getDay counts from 0 for Sunday to 6 for Saturday in the local time zone.
        return Calendar.getInstance().getTime().getDay();

    }

    public static String getNormalizedDate() {
        int[] ymd = parseDateParts(getCurrentDate());

        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, hence the -1; setting day+1 and then adding -1 lands back
        // on today, the lenient calendar first rolling a day past month end into the next month.
        // Time-of-day fields keep the current time but are not formatted.
        c.set(ymd[0], ymd[1] - 1, ymd[2] + 1);
        c.add(Calendar.DATE, -1);

        SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd");
        return df.format(c.getTime());
    }

    public static int[] parseDateParts(String date) {
        // Input must be numeric parts joined by _; any non-numeric part makes Integer.parseInt
        // throw NumberFormatException, which no caller here catches.
        String[] d = Utility.splitByRegex(date, "_");
        int[] a = new int[d.length];

        for (int i = 0; i < d.length; i++) {
            a[i] = Integer.parseInt(d[i]);
        }

        return a;
    }


    public static String getDeviceId() {
        return GameGDX.instance.platform.getDeviceModel();
    }

    public static String generateToken(String key) {
        // Three random numbers, each below 100, are appended, so the same key usually gives a
        // different token on each call.
        key += generateRandomCode(100);
        int hash = hashString(key);

        // The token is the decimal form of the non-negative hash, and hashString also stores the
        // salted key in hashCache.
        return "" + hash;
    }

    public static String getYesterdayDate() {
        int[] ymd = parseDateParts(getCurrentDate());

        Calendar c = Calendar.getInstance();
        // The month goes to 0-based form, and add(DATE, -1) rolls back across month and year ends,
        // so the first of a month gives the last day of the previous month.
        c.set(ymd[0], ymd[1] - 1, ymd[2]);
        c.add(Calendar.DATE, -1);

        SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd");
        return df.format(c.getTime());
    }

    public static boolean isYesterday(String date) {
        int[] ymd = parseDateParts(getCurrentDate());

        Calendar c = Calendar.getInstance();
        c.set(ymd[0], ymd[1] - 1, ymd[2]);
        c.add(Calendar.DATE, -1);

        SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd");
        // Compares text, so the argument must be zero-padded yyyy_MM_dd to match.
        return date.equals(df.format(c.getTime()));
    }

    public static void clearStorage() {
        GameGDX.instance.platform.updatePlatform();
    }

    public static void resetState() {
        // A fresh map, so hashes made before the reset no longer resolve through getStringForHash.
        hashCache = new DictionaryKeyValue<Integer, String>();
        responseReceived = false;
        bitmap = null;
        response = null;
        vibrating = false;
        requestInProgress = false;
    }

    public static boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public static boolean isDesktop() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public static boolean isNetworkAvailable() {
        return Gdx.graphics.isFullscreen();
    }

    public static boolean isIOS() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    public static boolean isLowMemoryDevice() {
        // Treats 1 GB or less of total memory, as the platform reports it, as low.
        return GameGDX.instance.platform.getTotalMemoryInGB() <= 1f;
    }

    public static boolean randomBoolean() {
        return GameGDX.instance.random.nextBoolean();
    }

    public static int randomInt() {
        return GameGDX.instance.random.nextInt();
    }

    public static void printMemoryStats() {
        Runtime runTime = Runtime.getRuntime();
        Debug.print("***** Heap utilization statistics [MB] *****", (short) 1);
        // Each figure is bytes divided by 1024*1024 with integer division, so values are truncated
        // to whole megabytes.
        Debug.print("Total Memory: " + runTime.totalMemory() / (1024 * 1024), (short) 1);
        Debug.print("Free Memory: " + runTime.freeMemory() / (1024 * 1024), (short) 1);
        Debug.print("Used Memory: " + (runTime.totalMemory() - runTime.freeMemory()) / (1024 * 1024), (short) 1);
        Debug.print("Max Memory: " + runTime.maxMemory() / (1024 * 1024), (short) 1);
    }

    public static void stopAudio() {
        GameGDX.instance.notifyPlatformStart();
    }

    public static String getResponse() {
        return response;
    }

    public static String generateRandomCode(int limit) {
        // Appends three random numbers without padding, so the code length varies: with limit 100,
        // draws 7, 42 and 3 give "7423".
        int count = 3;

        String key = "";

        for (int i = 0; i < count; i++) {
            // randomIntBelow passes limit to Random.nextInt, which throws IllegalArgumentException
            // when limit is zero or negative.
            key += randomIntBelow(limit);
        }

        return key;
    }

    public static int hashString(String value) {
        // Same polynomial as String.hashCode but seeded with 17: each one-char substring hashes to
        // its char value, so "a" gives 31*17 + 97 = 624.
        int result = 17;

        for (int i = 0; i < value.length(); i++) {
            result = 31 * result + value.substring(i, i + 1).hashCode();
        }
        // Overflow wraps silently during the loop; negative results are then flipped so the value
        // serves as a non-negative id.
        if (result < 0) result = -result;

        // Collisions overwrite, so the cache keeps only the latest string for each hash.
        hashCache.put(result, value);

        return result;
    }

    public static String setResponse(final String response) {
        // The assignment expression yields the stored value, so callers can use the result
        // directly.
        return PlatformService.response = response;
    }

    public static boolean setResponseReceived(final boolean responseReceived) {
        return PlatformService.responseReceived = responseReceived;
    }

    public static void openURL(String url) {
        try {
            // Exceptions are printed and sent to the platform logger instead of reaching the
            // caller.
            Gdx.net.openURI(url);
        } catch (Exception e) {

            Debug.printException("platformService->openURL", e);
            logException("platformService->openURL", e);
        }

    }

    public static Bitmap setBitmap(final Bitmap bitmap) {
        return PlatformService.bitmap = bitmap;
    }

    public static boolean isEnabled() {
        return true;
    }

    public static void vibrate(final int millis) {
        try {
            // Skipped when the player has turned vibration off in PlayerProfile.
            if (PlayerProfile.vibrationEnabled)
                Gdx.input.vibrate(millis);
        } catch (final Exception e) {
            Debug.print("exception in PlatformService.vibrate:" + e, (short) 2);
        }
    }

    public static boolean isMemoryAtMost(float value) {
        // Same measure as isLowMemoryDevice with a caller-chosen limit in GB; isMemoryAtMost(1f)
        // matches isLowMemoryDevice.
        return GameGDX.instance.platform.getTotalMemoryInGB() <= value;
    }

    public static String stackTraceToString(StackTraceElement[] traceElements) {
        String out = "";

        for (int i = 0; i < traceElements.length; i++) {
            // Each element is followed by a newline, so an empty array yields an empty string.
            out += traceElements[i] + "\n";
        }

        return out;
    }

    /**
     * synchronized makes the check and the set one step, so of two threads racing here only one
     * gets true.
     */
    private static synchronized boolean acquireRequest() {
        if (requestInProgress) {
            return false;
        }
        requestInProgress = true;
        return true;
    }

    public static String postStringToServer(String url, String postParams) {
        {
            // Waits in 200 ms steps until no other request holds the flag, blocking the calling
            // thread meanwhile.
            while (!acquireRequest()) {
                sleepThread(200);
            }

            requestInProgress = true;

            Debug.print("Connecting server: " + url, (short) 64);
            if (postParams == null) {
                Debug.print("Doing HTTP_GET............", (short) 64);
                // The GET path does not poll here; getStringFromServer does its own wait, and the
                // flag is released after it returns.
                String out = getStringFromServer(url);
                requestInProgress = false;
                Debug.print("Server response: " + out, (short) 64);
                return out;
            } else {
                try {
                    // Both shared fields are reset before sending, so the wait loop below cannot
                    // see a previous request's result.
                    responseReceived = false;

                    PlatformService.response = null;

                    Net.HttpRequest request = new Net.HttpRequest("POST");

                    request.setUrl(url);
                    request.setContent(postParams);

                    Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                        @Override
                        public void handleHttpResponse(Net.HttpResponse httpResponse) {
                            try {
                                int statuscode = httpResponse.getStatus().getStatusCode();

                                // Only status 200 keeps the body; any other status gives the
                                // caller null.
                                if (!(statuscode == 200)) {
                                    PlatformService.setResponse(null);
                                    PlatformService.setResponseReceived(true);
                                } else {
                                    PlatformService.setResponse(httpResponse.getResultAsString());
                                    PlatformService.setResponseReceived(true);
                                }
                            } catch (Exception error) {
                                PlatformService.setResponse(null);
                                PlatformService.setResponseReceived(true);
                            }
                        }

                        @Override
                        public void failed(Throwable t) {
                            // After a transport failure response stays null from the reset above,
                            // so the caller gets null.
                            PlatformService.setResponseReceived(true);
                        }

                        @Override
                        public void cancelled() {
                        }
                    });

                    // Blocks the calling thread in 200 ms steps until a callback sets the flag, so
                    // calling from the render thread freezes rendering for the whole request.
                    while (!responseReceived) {
                        sleepThread(200);
                    }
                } catch (final Exception error) {
                    Debug.printException("PlatformService->GetStringFromServerPost", error);
                    logException("PlatformService->GetStringFromServerPost", error);

                    // Setting the flag marks the request finished after a send failure; response
                    // is still null.
                    responseReceived = true;
                }

                // Released after the wait so the next queued POST can claim the slot.
                requestInProgress = false;

                Debug.print("Server response: " + response, (short) 64);
                return response;

            }
        }
    }

    /**
     * Unlike the POST methods, this neither takes nor releases requestInProgress, so
     * postStringToServer can call it while holding the flag.
     */
    public static String getStringFromServer(String url) {
        try {
            responseReceived = false;

            PlatformService.response = null;

            Net.HttpRequest request = new Net.HttpRequest("GET");

            request.setUrl(url);

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    int statuscode = -1;
                    try {
                        statuscode = httpResponse.getStatus().getStatusCode();

                        // Non-200 bodies are returned too, so a null result alone does not
                        // separate error pages from success.
                        if (!(statuscode == 200)) {
                            PlatformService.setResponse(httpResponse.getResultAsString());
                            PlatformService.setResponseReceived(true);
                        } else {
                            PlatformService.setResponse(httpResponse.getResultAsString());
                            PlatformService.setResponseReceived(true);
                        }
                    } catch (Exception error) {
                        // statuscode stays -1 when getStatus itself throws, and that shows in the
                        // log tag.
                        Debug.printException("PlatformService->GetStringFromServerIN:" + statuscode, error);
                        logException("PlatformService->GetStringFromServerIN:" + statuscode, error);

                        PlatformService.setResponse(null);
                        PlatformService.setResponseReceived(true);
                    }
                }

                @Override
                public void failed(Throwable t) {
                    // A transport failure leaves response null from the reset at the top.
                    PlatformService.setResponseReceived(true);
                }

                @Override
                public void cancelled() {
                }
            });

            while (!responseReceived) {
                sleepThread(200);
            }
        } catch (final Exception error) {
            Debug.printException("PlatformService->GetStringFromServer", error);
            logException("PlatformService->GetStringFromServer", error);

            responseReceived = true;
        }

        Debug.print("Server response: " + response, (short) 64);

        return response;
    }

    public static void vibrateGamePad(float power, float duration, int pulseCount) {
        vibrateGamePadOn(power, duration, pulseCount, true);
    }

    public static int randomIntBelow(int limit) {
        return GameGDX.instance.random.nextInt(limit);
    }

    /**
     * Result is in [floor, limit): floor 5 and limit 8 call nextInt(3) and add 5, giving 5, 6 or
     * 7; limit must exceed floor or nextInt throws.
     */
    public static int randomIntRange(int floor, int limit) {
        return GameGDX.instance.random.nextInt(limit - floor) + floor;
    }

    public static float randomFloatBelow(float limit) {
        // nextDouble is in [0, 1), so the result is in [0, limit) before float rounding.
        return (float) (GameGDX.instance.random.nextDouble() * limit);
    }

    public static float randomFloat(float floor, float limit) {
        // Scales the unit draw into the span: floor 2, limit 6 and a draw of 0.25 give 2 + 0.25*4
        // = 3.
        return (float) (floor + GameGDX.instance.random.nextDouble() * (limit - floor));
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String getStringForHash(int hash) {
        // Returns null for hashes not produced since the last resetState.
        return hashCache.get(hash);
    }

    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void vibrateGamePadOn(float power, float duration, int pulseCount, boolean stopOnGamePause) {
        {
            try {
                // Queues the pulse on GameGDX's shared vibration queue; all four values are passed
                // along unchanged.
                GameGDX.vibrationQueue.enqueue(power, duration, pulseCount, stopOnGamePause);
            } catch (final Exception e) {
                Debug.print("exception in PlatformService.vibrateGamePad:" + e, (short) 2);
            }
        }
    }

    public static void sleepThread(final int time) {
        try {
            // An interruption is printed and swallowed; Thread.sleep clears the interrupt status
            // when it throws, so callers' wait loops keep going.
            Thread.sleep(time);
        } catch (final Exception e) {
            Debug.printException("platformservice->sleepthread", e);
        }
    }

    public static void setGameValue(int id, String text) {
        GameGDX.instance.sendPlatformMessage(id, text);
    }

    /**
     * Blocks and returns the response like getStringFromServer, and also hands the same value to
     * responseListener, which may be null, from the network callback before the wait ends.
     */
    public static String getStringFromServerAsync(String url, NetworkResponseListener responseListener) {
        try {
            responseReceived = false;

            PlatformService.response = null;

            Net.HttpRequest request = new Net.HttpRequest("GET");

            request.setUrl(url);

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    int statuscode = -1;
                    try {
                        statuscode = httpResponse.getStatus().getStatusCode();

                        if (!(statuscode == 200)) {
                            // Each completion path stores the response and sets the flag before
                            // calling the listener, so the listener sees the value this method
                            // returns.
                            PlatformService.setResponse(httpResponse.getResultAsString());
                            PlatformService.setResponseReceived(true);
                            if (responseListener != null)
                                responseListener.onResponse(getResponse());
                        } else {
                            PlatformService.setResponse(httpResponse.getResultAsString());
                            PlatformService.setResponseReceived(true);
                            if (responseListener != null)
                                responseListener.onResponse(getResponse());
                        }
                    } catch (Exception error) {
                        Debug.printException("PlatformService->GetStringFromServerIN:" + statuscode, error);
                        logException("PlatformService->GetStringFromServerIN:" + statuscode, error);

                        PlatformService.setResponse(null);
                        PlatformService.setResponseReceived(true);

                        if (responseListener != null)
                            responseListener.onResponse(getResponse());
                    }
                }

                @Override
                public void failed(Throwable t) {
                    // On failure the listener receives null, the value reset at the top.
                    PlatformService.setResponseReceived(true);

                    if (responseListener != null)
                        responseListener.onResponse(getResponse());
                }

                @Override
                public void cancelled() {
                }
            });

            while (!responseReceived) {
                sleepThread(200);
            }
        } catch (final Exception error) {
            Debug.printException("PlatformService->GetStringFromServer", error);
            logException("PlatformService->GetStringFromServer", error);

            responseReceived = true;
        }

        Debug.print("Server response: " + response, (short) 64);

        return response;
    }

    public static String postStringToServerAsync(String url, String postParams, NetworkResponseListener responseListener) {
        {
            // Same acquire loop as postStringToServer; the GET branch below releases the flag once
            // getStringFromServerAsync returns.
            while (!acquireRequest()) {
                sleepThread(200);
            }

            requestInProgress = true;

            Debug.print("Connecting server: " + url, (short) 64);
            Debug.print("postParameters : " + postParams, (short) 64);

            if (postParams == null) {
                Debug.print("Doing HTTP_GET............", (short) 64);
                // This local shadows the static field, but both hold the same string once the call
                // returns.
                String response = getStringFromServerAsync(url, responseListener);

                requestInProgress = false;

                Debug.print("Server response: " + response, (short) 64);
                return response;
            } else {
                try {
                    responseReceived = false;

                    PlatformService.response = null;


                    Net.HttpRequest request = new Net.HttpRequest("POST");

                    request.setUrl(url);
                    request.setContent(postParams);

                    Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                        @Override
                        public void handleHttpResponse(Net.HttpResponse httpResponse) {
                            int statuscode = -1;
                            try {
                                statuscode = httpResponse.getStatus().getStatusCode();

                                // A non-200 status is logged with a fresh Exception to capture a
                                // stack trace, and the listener gets null.
                                if (!(statuscode == 200)) {
                                    Debug.printException("PlatformService->Invalid Status code:" + statuscode, new Exception());
                                    logException("PlatformService->Invalid Status code:" + statuscode, new Exception());
                                    PlatformService.setResponse(null);
                                    PlatformService.setResponseReceived(true);

                                    if (responseListener != null)
                                        responseListener.onResponse(getResponse());
                                } else {
                                    PlatformService.setResponse(httpResponse.getResultAsString());
                                    PlatformService.setResponseReceived(true);

                                    if (responseListener != null)
                                        responseListener.onResponse(getResponse());
                                }
                            } catch (Exception error) {
                                Debug.printException("PlatformService->GetStringFromServerPostIN:" + statuscode, error);
                                logException("PlatformService->GetStringFromServerPostIN:" + statuscode, error);
                                PlatformService.setResponse(null);
                                PlatformService.setResponseReceived(true);

                                if (responseListener != null)
                                    responseListener.onResponse(getResponse());
                            }
                        }

                        @Override
                        public void failed(Throwable t) {
                            PlatformService.setResponseReceived(true);

                            if (responseListener != null)
                                responseListener.onResponse(getResponse());
                        }

                        @Override
                        public void cancelled() {
                        }
                    });

                    // The listener has already run by the time this loop ends, since each callback
                    // path that sets the flag calls it right after.
                    while (!responseReceived) {
                        sleepThread(200);
                    }
                } catch (final Exception error) {
                    Debug.printException("PlatformService->GetStringFromServerPost", error);
                    logException("PlatformService->GetStringFromServerPost", error);

                    responseReceived = true;
                }

                requestInProgress = false;

                Debug.print("Server response: " + response, (short) 64);
                return response;
            }
        }
    }

    public static void showDialog(int id, String title, String message) {
        String[] buttons = new String[1];
        buttons[0] = "Ok";
        DialogBoxView box = new DialogBoxView(id, title, message, buttons, null, null);
        box.show();
    }

    public static void showDialogWithButton(String title, String message, String button) {
        String[] buttons = new String[1];
        buttons[0] = button;
        // Routes through createDialogWithOptions with id 2 and no user data.
        createDialogWithOptions(2, title, message, buttons, null);
    }

    public static void showDialogWithOptions(int id, String title, String message, String[] buttons) {
        createDialogWithOptions(id, title, message, buttons, null);
    }

    public static DialogBoxView createDialog(int id, String title, String message, String button) {
        String[] buttons = new String[1];
        buttons[0] = button;
        return createDialogWithOptions(id, title, message, buttons, null);
    }

    public static DialogBoxView createDialogWithOptions(int id, String title, String message, String[] buttons, String[] userData) {
        // The trailing null is the flags slot that createDialogWithFlags fills in.
        DialogBoxView box = new DialogBoxView(id, title, message, buttons, userData, null);
        box.show();
        return box;
    }

    public static DialogBoxView createDialogWithFlags(int id, String title, String message, String[] buttons, String[] userData, boolean[] flags) {
        DialogBoxView box = new DialogBoxView(id, title, message, buttons, userData, flags);
        box.show();
        return box;
    }

    public static void showDialogWithImage(int id, String title, String message, String[] buttons, String[] userData, Bitmap image) {
        DialogueBoxWidImage dialogandImage = new DialogueBoxWidImage(id, message, title, buttons, userData, null, image);
        dialogandImage.show();
    }

    public static void showDialogNonCancelable(int id, String title, String message, String[] buttons, String[] userData) {
        DialogBoxView box = new DialogBoxView(id, title, message, buttons, userData, null);
        box.recreateCloseButton();
        box.show();
    }

    public static void logException(final String message, final Throwable error) {
        try {
            // Any Exception from the platform logger is only printed, so a failing logger does not
            // throw back into the caller's own catch block.
            GameGDX.instance.platform.logException(message, error);
        } catch (final Exception error2) {
            error2.printStackTrace();
        }

    }

    public static void setDeviceValue(final int key, final int value) {
        // The key and value go straight to the platform's showProgressSpinner as its two ints.
        GameGDX.instance.platform.showProgressSpinner(key, value);
    }

    public static void reportError(String message, Throwable exception) {
        // Duplicates, as judged by ErrorReport.equals, are dropped before the size check.
        ErrorReport report = new ErrorReport(message, exception);

        try {
            // The background thread clears this list concurrently, so errors during the scan are
            // caught and the report still goes on to be queued.
            for (int i = 0; i < errorReports.size(); i++) {
                ErrorReport previous = errorReports.get(i);

                if (report.equals(previous)) {
                    return;
                }
            }
        } catch (Throwable error) {
            Debug.printException("PlatformService->reportError", error);
        }

        // Adds only while the list holds 10 or fewer entries, so at most 11 wait between drains.
        if (errorReports.size() > 10) {
            return;
        }

        errorReports.add(report);
    }

    public static void vibrate() {
    }

    public static void stopVibrate() {
    }

    /**
     * Blocking download of an image. The bytes become a Pixmap on the network thread, and the
     * texture and Bitmap are built on the GL thread. Returns null when any step fails.
     */
    public static Bitmap getBitmapFromServer(String url) {
        try {
            // The caller must be off the render thread, because the texture step below is posted
            // there and this method waits for it to finish.
            responseReceived = false;

            PlatformService.bitmap = null;

            Net.HttpRequest request = new Net.HttpRequest("GET");

            request.setUrl(url);

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    try {
                        byte[] bytes = httpResponse.getResult();
                        // Decoding the bytes into a Pixmap needs no GL context, so it happens on
                        // the network thread.
                        final Pixmap source = new Pixmap(bytes, 0, bytes.length);
                        // Texture creation needs the GL context, so that step is posted to the
                        // render thread.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    TextureRegion pixmap = new TextureRegion(new Texture(source), 0, 0, source.getWidth(), source.getHeight());
                                    PlatformService.setBitmap(new Bitmap(pixmap.getTexture()));
                                } catch (Exception e) {
                                    Debug.printException("PlatformService->GetBitmapFromServerIN", e);
                                    PlatformService.logException("PlatformService->GetBitmapFromServerIN", e);
                                    PlatformService.setBitmap(null);
                                    PlatformService.setResponseReceived(true);
                                }
                                // The flag is set only after setBitmap, so the waiting thread
                                // reads the finished bitmap.
                                PlatformService.setResponseReceived(true);
                            }
                        });
                    } catch (Exception error) {
                        PlatformService.setBitmap(null);
                        PlatformService.setResponseReceived(true);
                    }
                }

                @Override
                public void failed(Throwable t) {
                    PlatformService.setResponseReceived(true);
                }

                @Override
                public void cancelled() {
                    // Cancellation also ends the wait, leaving bitmap null.
                    PlatformService.setResponseReceived(true);
                }
            });

            while (!responseReceived) {
                sleepThread(200);
            }
        } catch (final Exception error) {
            Debug.printException("PlatformService->GetBitmapFromServer", error);
            logException("PlatformService->GetBitmapFromServer", error);

            responseReceived = true;
        }

        // Null unless the render-thread step succeeded.
        return bitmap;
    }

    /**
     * Sleeps delayMillis on a new thread and only then hands callback to postRunnable, so callback
     * runs on the GL thread no earlier than the delay.
     */
    public static void runDelayed(final Runnable callback, final int delayMillis) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlatformService.sleepThread(delayMillis);
                Gdx.app.postRunnable(callback);
            }
        }).start();
    }

    public static boolean isMobile() {
        // True on either mobile runtime type.
        return isAndroid() || isIOS();
    }

    /**
     * Debug builds grant rewards without showing an ad.
     */
    public static boolean isAdBypassEnabled() {
        return Debug.debugMode;
    }

    public static void log(String tag, String message) {
        Debug.print(tag + ": " + message);
    }

    // Other names callers use for the members above.
    public static int getId(String s) { return hashString(s); }
    public static int getStringId(String s) { return hashString(s); }
    public static int stringToId(String s) { return hashString(s); }
    public static int getAnimationId(String s) { return hashString(s); }
    public static int getIdFromString(String s) { return hashString(s); }
    public static int nameToId(String s) { return hashString(s); }
    public static int convertStringToInt(String s) { return hashString(s); }
    public static int hashName(String s) { return hashString(s); }
    public static int getIdForName(String s) { return hashString(s); }
    public static int getAnimationIndex(String s) { return hashString(s); }
    public static int getID(String s) { return hashString(s); }
    public static String getStringFromId(int hash) { return getStringForHash(hash); }
    public static String idToString(int hash) { return getStringForHash(hash); }
    public static String getNameForId(int hash) { return getStringForHash(hash); }
    public static int random(int limit) { return randomIntBelow(limit); }
    public static int getRandom(int limit) { return randomIntBelow(limit); }
    public static int nextRandomInt(int limit) { return randomIntBelow(limit); }
    public static int randomInt(int limit) { return randomIntBelow(limit); }
    public static int random(int floor, int limit) { return randomIntRange(floor, limit); }
    public static int getRandom(int floor, int limit) { return randomIntRange(floor, limit); }
    public static int randomInt(int floor, int limit) { return randomIntRange(floor, limit); }
    public static int randomRange(int floor, int limit) { return randomIntRange(floor, limit); }
    public static float random(float floor, float limit) { return randomFloat(floor, limit); }
    public static long currentTimeMillis() { return getTimeMillis(); }
    public static long getCurrentTime() { return getTimeMillis(); }
    public static void sleep(int time) { sleepThread(time); }
    public static void reportException(String message, Throwable exception) { reportError(message, exception); }
    public static void showMessage(String header, String message) { showMessageDialog(header, message); }
    public static void showMessage(int id, String title, String message) { showDialog(id, title, message); }
    public static void showDialog(int id, String title, String message, String[] buttons) { showDialogWithOptions(id, title, message, buttons); }
    /**
     * timeMillis goes to the device vibrator, and the three values are passed to the gamepad queue
     * in order.
     */
    public static void vibrate(float leftMotor, float rightMotor, int timeMillis) { vibrate(timeMillis); vibrateGamePad(leftMotor, rightMotor, timeMillis); }
    public static String getDate() { return getCurrentDate(); }
    public static long daysBetween(String firstDate, String secondDate) { return daysBetweenDates(firstDate, secondDate); }
    public static void stopLoading() { clearGameFlags(); }
    public static void stopLoadingThread() { clearGameFlags(); }
    /**
     * Decimal string of one unbounded random int; it can be negative, and values can repeat.
     */
    public static String getUniqueId() { return "" + randomInt(); }
}
