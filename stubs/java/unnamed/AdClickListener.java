// Stand-in for play-services-ads' internal ad click listener (not served here): InterstitialAdWrapper
// only passes it on.
package unnamed;

public interface AdClickListener {
}
