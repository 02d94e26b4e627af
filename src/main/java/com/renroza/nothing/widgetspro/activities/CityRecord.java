package com.renroza.nothing.widgetspro.activities;

/**
 * Plain city holder; timestamp records when it was stored.
 */
public final class CityRecord {

        public String name;
        public String region;
        public String country;

        public long timestamp;
    }
