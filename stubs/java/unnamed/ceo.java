// Stand-in for play-services-ads' internal AdClickListener (obfuscated "ceo", not served here):
// AdManager2 only passes it on.
package unnamed;

public interface ceo {
}
