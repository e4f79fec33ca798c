package com.rentavik.lib.component.networkcomponent.amazon;

/**
 * AmazonParameters is a container class for constants used for configuring
 * Amazon parameters for server side
 */
public class AmazonParameters {

    // -- constants for Amazon network parameters
    /**
     * Amazon application Id parameter
     */
    public static final String APP_ID = "appId";

    /**
     * Amazon test mode for Amazon configuration
     */
    public static final String TEST_MODE = "testMode";

    /**
     * Ad size for banner creative
     */
    public static final String AD_SIZE = "adSize";

    /**
     * Container for target parameters. Contains optional keys and values.
     */
    public static class AmazonTargeting {

        /**
         * Containers class for possible keys in targeting parameters
         */
        public static class Keys {
            /**
             * Age in years
             */
            public static final String AGE = "age";

            /**
             * User Gender
             */
            public static final String GENDER = "gender";

            /**
             * Use GeoLocation
             */
            public static final String USE_GEO_LOCATION = "useGeoLocation";
        }

        /**
         * Container class for all possible values in all keys
         */
        public static class Values {
            /**
             * Banner 320x50 ad size
             */
            public static final String BANNER_320X50 = "320x50";

            /**
             * Banner 300x250 ad size
             */
            public static final String BANNER_300X250 = "300x250";

            /**
             * Banner 300x50 ad size
             */
            public static final String BANNER_300X50 = "300x50";

            /**
             * Banner 728x90 ad size.
             */
            public static final String BANNER_728X90 = "728x90";

            /**
             * Banner 600x90 ad size.
             */
            public static final String BANNER_600X90 = "600x90";

            /**
             * Banner 1024x50 ad size.
             */
            public static final String BANNER_1024X50 = "1024x50";

            /**
             * Male gender
             */
            public static final String GENDER_MALE = "male";

            /**
             * Female gender
             */
            public static final String GENDER_FEMALE = "female";

            /**
             * Value for geotargeting parameter
             */
            public static final String USE_GEO_LOCATION_TRUE = "true";

            /**
             * Constant that is used to identify test mode.
             */
            public static final String TEST_MODE_ENABLED = "true";
        }
    }
}
