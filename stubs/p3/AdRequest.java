// Stand-in for the mobile-ads SDK's ad request.
package p3;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
