package app.usecase;

import config.AppConstants;

/**
 * Resolves a path of the web shop against the shop's path prefix, so web pages of the current
 * environment open; full URLs are left as they are.
 */
public class PathResolver {

    /**
     * The path with the shop's path prefix in front, for example "/customer/account/login/"
     * becomes "{prefix path}/customer/account/login/". A null path gives "".
     */
    public String resolve(String path) {
        if (path == null) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String prefix = android.net.Uri.parse(AppConstants.PATH_PREFIX).getPath();
        if (prefix == null || prefix.isEmpty() || "/".equals(prefix)) {
            return path;
        }
        if (prefix.endsWith("/")) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        return path.startsWith("/") ? prefix + path : prefix + "/" + path;
    }
}
