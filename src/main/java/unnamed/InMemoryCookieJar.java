/*
 * Stores cookies in a concurrent map keyed by domain, path and name, so a new cookie with the same
 * key replaces the earlier one. loadForRequest returns the unexpired cookies that match the URL.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** Keeps the session cookies that servers set, for the process's lifetime, and sends them back where they match. */
public final class InMemoryCookieJar implements CookieJar {
    private final Map<String, Cookie> cookies = new ConcurrentHashMap<>();

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> received) {
        for (Cookie cookie : received) {
            // For example, domain example.com, path / and name sid give the key example.com/:sid.
            cookies.put(cookie.domain() + cookie.path() + ':' + cookie.name(), cookie);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies.values()) {
            // Expired cookies are skipped, but they stay in the map.
            if (cookie.expiresAt() > now && cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }
}
