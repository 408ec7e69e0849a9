/*
 * Per-package fields describe one buyable package; the static sets and maps index packages by
 * object, by id and by string key, next to a full-access flag and price. This class fills none of
 * them.
 */
package model;

import java.util.HashMap;
import java.util.HashSet;

// A package (product) the user can buy
public class PackageItem {
    public static HashSet<PackageItem> allPackages = new HashSet<>();
    public static HashMap<Integer, PackageItem> packagesById = new HashMap<>();
    public static HashMap<String, PackageItem> packages = new HashMap<>();
    public static HashSet<Integer> seenIds = new HashSet<>();
    public static boolean fullAccessEnabled;
    public static int fullAccessPrice;
    public int id, packageId, parentId, packageType, parentFlag, accessLevel, price, coinPrice, discountPercent,
            buyerCount, referrerCount;
    public String imageFile, title, description;
    public boolean hideLayout;
}
