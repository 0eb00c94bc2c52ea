/*
 * Reads the kernel's per-interface network counters from /proc/self/net/dev and logs received and
 * sent bytes for interfaces whose name starts with "rmnet0". updateDataUsage loads every line
 * first, then matches each against LINE_PATTERN and passes the two byte counters to setDataUsage,
 * which writes them to the log; init runs one update.
 */
package dk.velrimex.roamingguard.logic;

import dk.velrimex.roamingguard.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataUsage{
    private static final String TAG = DataUsage.class.getSimpleName();
    /**
     * Matches a data line: interface name before the colon, then sixteen numeric columns, eight
     * receive counters followed by eight transmit counters; header lines contain words and never
     * match.
     */
    private static final Pattern LINE_PATTERN =
            Pattern.compile("^(.*?):\\s*([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)" +
                            "\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)" +
                            "\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)$");

    public void init() {
        Log.d(TAG, "init()");

        updateDataUsage();
    }

    public void updateDataUsage() {
        Log.d(TAG, "updateDataUsage()");

        ArrayList<String> netDev = new ArrayList<>();

        try {
            FileReader fstream = new FileReader("/proc/self/net/dev");

            try {
                BufferedReader in = new BufferedReader(fstream, 500);
                String line;

                while ((line = in.readLine()) != null) {
                    netDev.add(line);

                }

                in.close();
                fstream.close();
            } catch (IOException e) {
                Log.d(TAG, e);
            }
        } catch (FileNotFoundException e1) {
            Log.d(TAG, e1);
        }

        // If the file cannot be opened netDev stays empty and nothing is logged; lines read before
        // an IOException are still parsed.
        for (String line : netDev) {
            Matcher m = LINE_PATTERN.matcher(line);

            if (m.matches()) {
                String iface = m.group(1).trim();
                long bytesReceived = Long.parseLong(m.group(2));
                // Group 2 is the first receive column (bytes) and group 10 the first transmit
                // column (bytes).
                long bytesSent = Long.parseLong(m.group(10));

                if (iface.startsWith("rmnet0")) {
                    setDataUsage(bytesReceived, bytesSent, System.currentTimeMillis());
                }
            }
        }
    }

    private void setDataUsage(long bytesReceivedNew, long bytesSentNew, long time) {
        Log.d(TAG, "setDataUsage()");
        Log.d(TAG, "bytesReceived         : " + bytesReceivedNew);
        Log.d(TAG, "bytesSent             : " + bytesSentNew);
    }
}
