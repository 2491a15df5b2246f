/*
 * Stand-in for the licence server, which is not to be had here: every activation is refused as
 * "not_found". No key passes it.
 */
package app.license;

public final class LicenseApi {
    public static final class Result {
        public final boolean valid;
        public final String plan;
        public final String error;

        public Result(boolean valid, String plan, String error) {
            this.valid = valid;
            this.plan = plan;
            this.error = error;
        }
    }

    private LicenseApi() {
    }

    public static Result activate(String key, String deviceId, String model) {
        return new Result(false, null, "not_found");
    }
}
