/*
 * Builds a snapshot of the CPU layout as a map from each maximum frequency to the number of cores
 * at it, plus the total core count and the highest frequency. All instances share one static
 * cache, which reset() fills from sysfs files under /sys/devices/system/cpu. The constructor
 * refreshes that cache under the class lock when it is unfilled or older than an hour, then copies
 * it. Each read failure falls back to 0, an empty list or a default frequency instead of throwing.
 */
package com.linecorp.andromeda.common.device;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.io.File;
import java.io.FileFilter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

public class CPUInfo {
    /**
     * Lifetime of the shared cache: 3,600,000 ms is one hour.
     */
    private static final long VALIDATION_DURATION_IN_MILLIS = 3600000L;
    private static final long DEFAULT_FREQ = 900000L;
    private static ArrayMap<Long, Integer> cpuFreqMap = new ArrayMap<>(); // Mapping of cpu-freq to number of cores
    /**
     * Time of the last reset(); 0 means the cache has never been filled, which forces a refresh on
     * the first construction.
     */
    private static long updatedTimestamp = 0L;

    private final Map<Long, Integer> freqMap;
    private final int cpuCoreCount;
    private final long cpuMaxFreq;

    public CPUInfo() {
        // Calculate CPU core count
        long nowMillis = System.currentTimeMillis();
        int totalCoreCount = 0;
        long cpuMaxFreq = 0;

        // The class lock guards both static fields, so a concurrent constructor never reads the
        // map while reset() is clearing and refilling it.
        synchronized (CPUInfo.class) {
            // Reset the information if the cache is expired
            if (nowMillis > updatedTimestamp + VALIDATION_DURATION_IN_MILLIS
                    || updatedTimestamp == 0L) {
                reset();
                updatedTimestamp = nowMillis;
            }

            // Get total number of CPUs present
            for (Map.Entry<Long, Integer> entry : cpuFreqMap.entrySet()) {
                cpuMaxFreq = Math.max(cpuMaxFreq, entry.getKey());
                totalCoreCount += entry.getValue();
            }
            // Copying while still holding the lock gives this instance its own map, so later
            // resets of the shared cache leave it, the core count and the max frequency unchanged.
            this.freqMap = new ArrayMap<>(cpuFreqMap);
        }

        this.cpuCoreCount = totalCoreCount;
        this.cpuMaxFreq = cpuMaxFreq;
    }

    public final int getCoreCount() {
        return cpuCoreCount;
    }

    public final long getMaxFreq() {
        return cpuMaxFreq;
    }

    public Map<Long, Integer> getFreqMap() {
        return freqMap;
    }

    /**
     * Refills the shared cache, so it is called only while holding the CPUInfo class lock. When no
     * online index can be read, all calculated cores are put under the frequency of cpu0.
     */
    private static void reset() {
        cpuFreqMap.clear();

        Collection<String> onlineCPUIndex = getOnlineCPUIndex();
        int calculatedCpuCoreCount = calculateCPUCoreCount();

        if (onlineCPUIndex.isEmpty()) {
            String defaultIndex = "0";
            cpuFreqMap.put(getCPUFreqByIndex(defaultIndex), calculatedCpuCoreCount);
        } else {
            long minMaxFreq = Long.MAX_VALUE;

            // Online cores are grouped by frequency, and the lowest of their frequencies is
            // tracked so the offline remainder can join it.
            for (String index : onlineCPUIndex) {
                long freq = getCPUFreqByIndex(index);
                Integer val = cpuFreqMap.get(freq);
                if (val != null) {
                    cpuFreqMap.put(freq, val + 1);
                } else {
                    cpuFreqMap.put(freq, 1);
                }
                minMaxFreq = Math.min(minMaxFreq, freq);
            }

            // Cores that are not online are counted at the lowest frequency
            int restCoreCount = calculatedCpuCoreCount - onlineCPUIndex.size();
            // Example: 8 possible cores with online 0-5, where cores 0-3 reach 1800000 and 4-5
            // reach 2400000, give {1800000=4, 2400000=2}; the 2 offline cores join the lowest
            // group, giving {1800000=6, 2400000=2}. When more cores are online than were
            // calculated, the remainder is negative and nothing is added.
            if (restCoreCount > 0) {
                Integer rest = cpuFreqMap.get(minMaxFreq);
                if (rest != null) {
                    cpuFreqMap.put(minMaxFreq, rest + restCoreCount);
                } else {
                    cpuFreqMap.put(minMaxFreq, restCoreCount);
                }
            }
        }
    }

    /**
     * Prefers "/sys/devices/system/cpu/possible"; otherwise falls back to
     * "/sys/devices/system/cpu/kernel_max" and the cpu directory count.
     */
    private static int calculateCPUCoreCount() {
        int kernelMaxCount = getCPUKernelMaxCount();
        int possibleCount = getCPUPossibleCount();
        int directoryCount = getCPUDirectoryCount();

        int calculated;

        // Example: possible "0-7" gives 8 and wins; without it, kernel_max 7 and 8 cpu directories
        // give min(7 + 1, 8) = 8; the result is never below 1.
        if (possibleCount > 0) {
            calculated = possibleCount;
        } else if (kernelMaxCount > 0 && directoryCount > 0) {
            calculated = Math.min(kernelMaxCount + 1, directoryCount);
        } else if (kernelMaxCount > 0 || directoryCount > 0) {
            calculated = Math.max(kernelMaxCount + 1, directoryCount);
        } else {
            calculated = 1;
        }

        return calculated;
    }

    /**
     * Picks one maximum frequency per core. When both sources are nonzero, the smaller wins; when
     * only one is nonzero, that one is used; when both are 0, DEFAULT_FREQ is used. Example:
     * time_in_state peaking at 2000000 and cpuinfo_max_freq 2200000 give 2000000.
     */
    private static long getCPUFreqByIndex(String cpuIndex) {
        long timeInState = getMaxFreqFromState(cpuIndex);
        long infoFreq = getMaxFreqFromInfo(cpuIndex);

        long maxFreq;

        if (timeInState == 0L || infoFreq == 0L) {
            if (timeInState != 0L ) {
                maxFreq = timeInState;
            } else if (infoFreq != 0L) {
                maxFreq = infoFreq;
            } else {
                maxFreq = DEFAULT_FREQ;
            }
        } else {
            maxFreq = Math.min(timeInState, infoFreq);
        }

        return maxFreq;
    }

    /**
     * Kernel max number of CPUs: "/sys/devices/system/cpu/kernel_max"
     */
    private static int getCPUKernelMaxCount() {
        StringBuilder kernelCPUMax = new StringBuilder();
        int kernelMax = 0;

        try (RandomAccessFile fileReader = new RandomAccessFile("/sys/devices/system/cpu/kernel_max", "r")) {
            String line = fileReader.readLine();
            // Only digits are kept. A null line, or a line with no digits, throws and is caught,
            // leaving 0. The value is the highest CPU index, which is why calculateCPUCoreCount()
            // adds 1 to it.
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (Character.isDigit(c)) {
                    kernelCPUMax.append(c);
                }
            }
            kernelMax = Integer.parseInt(kernelCPUMax.toString());
        } catch (Throwable ignored) {

        }

        return kernelMax;
    }

    /**
     * Possible number of CPUs: "/sys/devices/system/cpu/"
     */
    private static int getCPUDirectoryCount() {
        try {
            File[] cpuDirectories = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Only names of the form cpu plus digits count, so entries such as cpufreq or
                    // cpuidle are left out; an unlistable directory yields 0.
                    return Pattern.matches("cpu[0-9]+", pathname.getName());
                }
            });
            if (cpuDirectories != null) {
                return cpuDirectories.length;
            }
        } catch (Exception ignored) {

        }
        return 0;
    }

    /**
     * Possible number of CPUs: "/sys/devices/system/cpu/possible"
     */
    private static int getCPUPossibleCount() {
        try (RandomAccessFile fileReader = new RandomAccessFile("/sys/devices/system/cpu/possible", "r")) {
            int count = 0;
            // Parses a comma-separated list of single indexes and ranges, so "0-3,5" counts 4 + 1
            // = 5. Math.abs makes a reversed range count the same, and any read or parse failure
            // returns 0.
            String[] str_cpu = fileReader.readLine().split(",");
            int cpuLength = str_cpu.length;
            for (int i = 0; i < cpuLength; i++) {
                String[] nums = str_cpu[i].split("-");
                if (nums.length > 1) {
                    int num1 = Integer.parseInt(nums[0]);
                    int num2 = Integer.parseInt(nums[1]);
                    count += Math.abs(num2 - num1) + 1;
                } else {
                    count++;
                }
            }
            return count;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static Collection<String> getOnlineCPUIndex() {
        ArrayList<String> cpuIndexesList = new ArrayList<>();
        try (RandomAccessFile fileReader = new RandomAccessFile("/sys/devices/system/cpu/online", "r")) {
            // Expands the list into one string per index, so "0-2,4" becomes ["0", "1", "2", "4"].
            // A single entry is kept as written, without parsing.
            String[] cpuIndexes = fileReader.readLine().split(",");
            for (String cpuIndex : cpuIndexes) {
                String[] numbers = cpuIndex.split("-");
                if (numbers.length > 1) {
                    int start = Integer.parseInt(numbers[0]);
                    int end = Integer.parseInt(numbers[1]);
                    while (start <= end) {
                        cpuIndexesList.add(String.valueOf(start++));
                    }
                } else {
                    cpuIndexesList.add(numbers[0]);
                }
            }
            return cpuIndexesList;
        } catch (Throwable ignored) {
            // A failure drops any indexes already collected, so reset() takes the cpu0 path.
            return Collections.emptyList();
        }
    }

    private static long getMaxFreqFromState(String cpuIndex) {
        String cpuTimeInStatePath = "/sys/devices/system/cpu/cpu" + cpuIndex + "/cpufreq/stats/time_in_state";
        long maxFreq = 0L;
        try (RandomAccessFile fileReader = new RandomAccessFile(cpuTimeInStatePath, "r")) {
            // Each line holds a frequency and the time spent at it, and the highest frequency with
            // nonzero time is kept. Reading stops at end of file or at the first empty line, since
            // TextUtils.isEmpty also accepts null. A parse failure ends the loop but keeps the
            // maximum found so far.
            while (true) {
                String line = fileReader.readLine();
                if (TextUtils.isEmpty(line)) {
                    break;
                }
                String[] parts = line.split("\\s+");
                if (parts.length > 1 && Long.parseLong(parts[1]) > 0L) {
                    maxFreq = Math.max(maxFreq, Long.parseLong(parts[0]));
                }
            }
        } catch (Throwable ignored) {

        }
        return maxFreq;
    }

    private static long getMaxFreqFromInfo(String cpuIndex) {
        long maxFreq = 0L;
        // Trying with info max freq
        String cpuInfoMaxFreqPath = "/sys/devices/system/cpu/cpu" + cpuIndex + "/cpufreq/cpuinfo_max_freq";
        // A missing file, empty line or unparsable text leaves 0, which getCPUFreqByIndex() treats
        // as no value.
        try (RandomAccessFile fileReader = new RandomAccessFile(cpuInfoMaxFreqPath, "r")) {
            String freqLine = fileReader.readLine();
            if (!TextUtils.isEmpty(freqLine)) {
                maxFreq = Long.parseLong(freqLine);
            }
        } catch (Throwable ignored) {

        }
        return maxFreq;
    }

    @Override
    public String toString() {
        return "CPUInfo{" +
                "cpuCoreCount=" + cpuCoreCount +
                ", cpuMaxMips=" + cpuMaxFreq +
                '}';
    }
}
