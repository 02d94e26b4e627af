package f9;

/**
 * Feels-like (apparent) temperature from the weather API's current values: air temperature in
 * degrees Celsius, relative humidity in percent and wind speed in km/h. The result is in Celsius;
 * callers convert it to Fahrenheit themselves.
 */
public final class FeelsLikeCalculator {

    private FeelsLikeCalculator() {
    }

    /**
     * Wind chill (Environment Canada / NWS formula) at 10 °C or below with wind above 4.8 km/h,
     * heat index (NWS Rothfusz regression) at 27 °C or above, otherwise the air temperature.
     */
    public static double calculate(double tempC, int humidity, double windKph) {
        // Exactly 4.8 km/h or calmer returns the air temperature unchanged. For example, 0 °C with
        // 20 km/h wind gives 20^0.16 ≈ 1.615 and a result of about -5.2 °C.
        if (tempC <= 10.0 && windKph > 4.8) {
            double v = Math.pow(windKph, 0.16);
            return 13.12 + 0.6215 * tempC - 11.37 * v + 0.3965 * tempC * v;
        }
        if (tempC >= 27.0) {
            // The regression works in Fahrenheit, so for example 30 °C becomes 86 °F here.
            double t = tempC * 9.0 / 5.0 + 32.0;
            double r = humidity;
            double hi = -42.379 + 2.04901523 * t + 10.14333127 * r
                    - 0.22475541 * t * r - 0.00683783 * t * t
                    - 0.05481717 * r * r + 0.00122874 * t * t * r
                    + 0.00085282 * t * r * r - 0.00000199 * t * t * r * r;
            // Converts back, so the caller always receives Celsius.
            return (hi - 32.0) * 5.0 / 9.0;
        }
        return tempC;
    }

    /** Same as {@link #calculate(double, int, double)}. */
    public static double calculateFeelsLike(double tempC, int humidity, double windKph) {
        return calculate(tempC, humidity, windKph);
    }
}
