/*
 * Orders dotted version strings segment by segment, reading each segment as a leading integer plus
 * an optional non-numeric suffix. compareTo splits both strings on '.', pads the shorter one with
 * zero parts and stops at the first segment that differs. A null version ranks below any non-null
 * one and equal to another null. equals and hashCode use the raw string, so "1.0" and "1" compare
 * as 0 yet are not equal.
 */
package com.jalvalix.model;

/**
 * Used to compare <code>version</code> Strings.  Valid <code>version</code> Strings contain
 * numeric identifiers separated by '.'
 *
 */
public final class Version implements Comparable<Version> {

    private String version;

    /**
     * Creates a <code>Version</code> with the given <code>version</code> String.
     *
     * @param version The version (numeric separated by '.')
     */
    public Version(String version) {
        this.version = version;
    }

    private static class VersionPart implements Comparable<VersionPart> {

        private final int value;
        private final String suffix;

        /**
         * Reads the run of leading digits as the value and keeps the rest as the suffix: "3rc1"
         * gives 3 and "rc1", "beta" gives 0 and "beta", "12" gives 12 and no suffix.
         */
        VersionPart(String versionString) {
            int digits = 0;

            for (; digits < versionString.length(); digits++) {
                char c = versionString.charAt(digits);

                if (c < '0' || c > '9') {
                    break;
                }
            }

            String valueString = versionString.substring(0, digits);
            value = valueString.isEmpty() ? 0 : Integer.parseInt(valueString);

            if (digits < versionString.length()) {
                suffix = versionString.substring(digits);
            } else {
                suffix = null;
            }
        }

        VersionPart() {
            value = 0;
            suffix = null;
        }

        @Override
        public int compareTo(VersionPart o) {
            int result;

            // At equal values a part without a suffix ranks above one with a suffix, so "2" is
            // above "2rc1"; two suffixes compare as plain strings.
            if (value == o.value) {
                if (suffix == null && o.suffix == null) {
                    result = 0;
                } else if (suffix == null) {
                    result = 1;
                } else if (o.suffix == null) {
                    result = -1;
                } else {
                    result = suffix.compareTo(o.suffix);
                }
            } else {
                // Both values are non-negative, so the difference cannot overflow and its sign
                // gives the order.
                result = value - o.value;
            }

            return result;
        }
    }

    private static VersionPart getPart(String[] versionParts, int i) {
        // An absent segment counts as 0 with no suffix, so "1.2" ranks equal to "1.2.0" and above
        // "1.2.0rc".
        return i < versionParts.length ? new VersionPart(versionParts[i]) : new VersionPart();
    }

    @Override
    public int compareTo(Version another) {
        String anotherVersion = another.version;
        int result;

        if (version == null) {
            result = anotherVersion == null ? 0 : -1;
        } else if (anotherVersion == null) {
            result = 1;
        } else {
            // split takes a regex, so the dot is escaped; a plain "." would match every character.
            String[] versionParts = version.split("\\.");
            String[] anotherParts = anotherVersion.split("\\.");
            int partsCount = Math.max(versionParts.length, anotherParts.length);

            for (int i = 0; i < partsCount; i++) {
                VersionPart versionPart = getPart(versionParts, i);
                VersionPart anotherPart = getPart(anotherParts, i);
                result = versionPart.compareTo(anotherPart);

                if (result != 0) {
                    return result;
                }
            }

            result = 0;
        }

        return result;
    }

    @Override
    public String toString() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;

        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            Version version1 = (Version) o;

            if (version != null) {
                result = version.equals(version1.version);
            } else result = version1.version == null;
        }

        return result;
    }

    @Override
    public int hashCode() {
        return version != null ? version.hashCode() : 0;
    }
}
