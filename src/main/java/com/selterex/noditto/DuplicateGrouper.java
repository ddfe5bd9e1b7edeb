/*
 * Groups media records into duplicate sets in three ways. Exact matches are bucketed by their
 * SHA-256 string. Near matches for images and videos are found by greedy seed-based clustering
 * over 64-bit hashes compared by Hamming distance. Both near-match methods follow one pattern: an
 * unused item becomes the seed, every unused item within the threshold of the current seed joins,
 * and once a group has three or more members the seed moves to the group's medoid before the next
 * pass. A used array keeps each item in at most one returned group, and items without a usable
 * hash are never grouped.
 */
package com.selterex.noditto;

import com.selterex.noditto.data.MediaItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuplicateGrouper {

    /** Grupa po SHA-256 (>=2 elementy). */
    public static Map<String, List<MediaItemEntity>> groupExactBySha(List<MediaItemEntity> allWithSha) {
        // Each bucket keeps items in input order; the returned map has no defined key order
        // because both maps are HashMaps.
        Map<String, List<MediaItemEntity>> shaMap = new HashMap<>();

        for (MediaItemEntity e : allWithSha) {
            if (e.sha256 == null || e.sha256.isEmpty()) continue;
            shaMap.computeIfAbsent(e.sha256, k -> new ArrayList<>()).add(e);
        }

        // zostaw tylko grupy >= 2
        Map<String, List<MediaItemEntity>> out = new HashMap<>();
        for (Map.Entry<String, List<MediaItemEntity>> en : shaMap.entrySet()) {
            if (en.getValue().size() >= 2) {
                out.put(en.getKey(), en.getValue());
            }
        }
        return out;
    }

    /**
     * Grupowanie podobnych obrazów (dHash 64-bit).
     * Zasada: element dołącza do grupy, jeśli hamming(dhash, seedDhash) <= threshold.
     */
    public static List<List<MediaItemEntity>> groupSimilarImages(List<MediaItemEntity> allWithDhash, int threshold) {

        List<List<MediaItemEntity>> groups = new ArrayList<>();
        boolean[] used = new boolean[allWithDhash.size()];

        for (int i = 0; i < allWithDhash.size(); i++) {
            if (used[i]) continue;

            MediaItemEntity seed = allWithDhash.get(i);
            // A seed without a hash is skipped but left unmarked; since candidates without a hash
            // are skipped too, it never joins any group.
            if (seed.dhash == null) continue;

            List<MediaItemEntity> group = new ArrayList<>();
            group.add(seed);
            used[i] = true;

            // Iteratywnie rozszerz grupę (bo medoid może się zmienić po dołączeniu kilku elementów)
            boolean changed;
            // Example with threshold 10: seed A gets B at distance 4 and C at distance 9 in the
            // first pass. The group now has three members, so the medoid becomes the seed, and the
            // next pass measures the remaining items against it. The loop stops once a pass adds
            // nothing.
            do {
                changed = false;
                for (int j = 0; j < allWithDhash.size(); j++) {
                    if (used[j]) continue;

                    MediaItemEntity cand = allWithDhash.get(j);
                    if (cand.dhash == null) continue;

                    // Candidates are compared with the current seed only, not with every member,
                    // so while the seed is unchanged two members can be up to twice the threshold
                    // apart.
                    int dist = ImageDHash.hammingDistance(seed.dhash, cand.dhash);
                    if (dist <= threshold) {
                        group.add(cand);
                        used[j] = true;
                        changed = true;
                    }
                }

                // Po każdej iteracji: przelicz "medoid" jako element z najmniejszą sumą dystansów
                // i rozpropaguj ziarno.
                if (changed && group.size() >= 3) {
                    // With two members both sums are equal and the first member, the seed, would
                    // be kept, so recomputing starts at three.
                    seed = findMedoidByDhash(group);
                }
            } while (changed);

            // A seed that found no partner is dropped and unmarked, so a seed taken later in the
            // outer loop can still pull it in as a candidate.
            if (group.size() >= 2) {
                groups.add(group);
            } else {
                used[i] = false; // nie było sensu tworzyć grupy
            }
        }

        return groups;
    }

    /**
     * Returns the member with the smallest total Hamming distance to the other members; ties go to
     * the earlier member because only a strictly smaller sum replaces the best. Members without a
     * dhash are left out as both candidate and term, and if none has one the first member is
     * returned.
     */
    private static MediaItemEntity findMedoidByDhash(List<MediaItemEntity> group) {
        MediaItemEntity best = group.get(0);
        long bestSum = Long.MAX_VALUE;

        for (int i = 0; i < group.size(); i++) {
            MediaItemEntity a = group.get(i);
            if (a.dhash == null) continue;

            long sum = 0;
            for (int j = 0; j < group.size(); j++) {
                if (i == j) continue;
                MediaItemEntity b = group.get(j);
                if (b.dhash == null) continue;
                sum += ImageDHash.hammingDistance(a.dhash, b.dhash);
            }

            if (sum < bestSum) {
                bestSum = sum;
                best = a;
            }
        }

        return best;
    }
    /**
     * Grupowanie podobnych wideo (sygnatura 64-bit).
     * Dwa filmy dołączają do grupy, jeśli hamming(videoSig) <= threshold
     * i (gdy obie długości są znane) |durationMs różnica| <= durationToleranceMs.
     */
    public static List<List<MediaItemEntity>> groupSimilarVideos(
            List<MediaItemEntity> allWithVideoSig,
            int threshold,
            long durationToleranceMs
    ) {
        List<List<MediaItemEntity>> groups = new ArrayList<>();
        int n = allWithVideoSig.size();
        boolean[] used = new boolean[n];

        for (int i = 0; i < n; i++) {
            if (used[i]) continue;

            MediaItemEntity seed = allWithVideoSig.get(i);
            // A zero signature counts as missing, like null, for seeds and candidates alike.
            if (seed.videoSig == null || seed.videoSig == 0L) continue;

            List<MediaItemEntity> group = new ArrayList<>();
            group.add(seed);
            used[i] = true;

            boolean changed;
            do {
                changed = false;

                for (int j = 0; j < n; j++) {
                    if (used[j]) continue;

                    MediaItemEntity cand = allWithVideoSig.get(j);
                    if (cand.videoSig == null || cand.videoSig == 0L) continue;

                    // opcjonalny filtr duration
                    if (seed.durationMs > 0 && cand.durationMs > 0) {
                        // Durations of zero or less count as unknown and skip this check. Example
                        // with tolerance 2000: a seed of 60000 ms passes a 61500 ms candidate but
                        // skips a 63000 ms one. The skipped item stays unused and may still join
                        // after the seed moves to a medoid.
                        long dd = Math.abs(seed.durationMs - cand.durationMs);
                        if (dd > durationToleranceMs) continue;
                    }

                    int dist = hamming64(seed.videoSig, cand.videoSig);
                    if (dist <= threshold) {
                        group.add(cand);
                        used[j] = true;
                        changed = true;
                    }
                }

                // lekka stabilizacja seeda: medoid po sygnaturze
                if (changed && group.size() >= 3) {
                    seed = findMedoidByVideoSig(group);
                }

            } while (changed);

            if (group.size() >= 2) {
                groups.add(group);
            } else {
                // As with images, the lone seed is unmarked so a later seed may still claim it.
                used[i] = false;
            }
        }

        return groups;
    }

    /**
     * Same medoid rule as findMedoidByDhash, with null or zero signatures excluded.
     */
    private static MediaItemEntity findMedoidByVideoSig(List<MediaItemEntity> group) {
        MediaItemEntity best = group.get(0);
        long bestSum = Long.MAX_VALUE;

        for (int i = 0; i < group.size(); i++) {
            MediaItemEntity a = group.get(i);
            if (a.videoSig == null || a.videoSig == 0L) continue;

            long sum = 0;
            for (int j = 0; j < group.size(); j++) {
                if (i == j) continue;

                MediaItemEntity b = group.get(j);
                if (b.videoSig == null || b.videoSig == 0L) continue;

                sum += hamming64(a.videoSig, b.videoSig);
            }

            if (sum < bestSum) {
                bestSum = sum;
                best = a;
            }
        }

        return best;
    }

    /**
     * Counts differing bits as the population count of the XOR, giving the same result as
     * ImageDHash.hammingDistance.
     */
    private static int hamming64(long a, long b) {
        return Long.bitCount(a ^ b);
    }

}
