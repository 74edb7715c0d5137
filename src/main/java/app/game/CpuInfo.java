/*
 * Reads the first core's maximum CPU frequency by running cat on its cpufreq file and collecting
 * the output in 24-byte chunks; returns the trimmed text, or "N/A" when starting or reading the
 * process throws IOException.
 */
package app.game;

import java.io.IOException;
import java.io.InputStream;

public final class CpuInfo {
    public static String readMaxCpuFrequency() {
        String result = "";

        try {
            String command = "/system/bin/cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
            InputStream stream = new ProcessBuilder(command.split(" ")).start()
                .getInputStream();
            byte[] buffer = new byte[24];
            while (stream.read(buffer) != -1)
                result += new String(buffer);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "N/A";
        }
        return result.trim();
    }
}
