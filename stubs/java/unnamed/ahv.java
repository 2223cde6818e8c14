// Stand-in for a play-services-ads listener (obfuscated "ahv", not served here): AdManager2 only
// passes it on.
package unnamed;

public interface ahv {
}
