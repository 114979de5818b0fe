/*
 * Central catalogue of the fixed external addresses the application opens or contacts: web pages,
 * news feeds, documentation, service endpoints and a few mail addresses. Each constant stores one
 * string. getUrl and toString return that string unchanged. getHtmlLink wraps it in an HTML anchor
 * whose text is either the address itself or a label the caller supplies. Because toString yields
 * the raw address, a constant can be used directly wherever it is concatenated into a string.
 */
package t3.utils;

import org.apache.commons.lang3.StringEscapeUtils;

public enum AppLinks {

  /**
   * Entries in this group carry utm_source, utm_medium and utm_campaign query parameters that name
   * the screen or menu linking to them. The same page without those parameters can appear further
   * down, as with GIVE_US_FEEDBACK.
   */
  ANALYTICS_GIVE_US_FEEDBACK("https://vendor.example/feedback-support/?utm_source=feedback&utm_medium=app&utm_campaign=inapp"),
  ANALYTICS_HOWTO_AGGREGATION_QUERIES("http://vendor-io.example/blog/mongodb-aggregation-queries-easily/?utm_source=MCHelpAggScreen&utm_medium=app&utm_campaign=inapp"),
  ANALYTICS_HOWTO_USE_INTELLISHELL("http://vendor-io.example/blog/getting-started-with-intellishell/?utm_source=MCHelpIntelliShell&utm_medium=app&utm_campaign=inapp"),
  ANALYTICS_UUID_BEST_PRACTICES("http://blog.vendor-io.example/post/100751830478/best-practices-for-uuid-data-in-your-mongodb?utm_source=PropTabLUUID&utm_medium=app&utm_campaign=inapp"),
  ANALYTICS_HOWTO_INSTALL_LICENSE("https://vendor.example/knowledge-base/articles/tips-tricks/?utm_source=help-menu&utm_medium=install-license&utm_campaign=inapp#1-importing-a-license"),
  ANALYTICS_GETTING_STARTED("https://vendor.example/knowledge-base/articles/getting-started/?utm_source=help-menu&utm_medium=getting-started&utm_campaign=inapp"),
  ANALYTICS_HOWTO_QUERY_WITH_SQL("https://vendor.example/knowledge-base/articles/sql-query/?utm_source=help-menu&utm_medium=sql-query&utm_campaign=inapp"),

  T3("https://vendor.example"),
  PRODUCTS("https://vendor.example/buy"),
  PRODUCTS_HIGHLIGHT_CORE("https://vendor.example/buy/?product=core"),
  PRODUCTS_HIGHLIGHT_PRO("https://vendor.example/buy/?product=pro"),
  PRODUCTS_HIGHLIGHT_ENTERPRISE("https://vendor.example/buy/?product=enterprise"),
  PRODUCTS_RENEW("https://vendor.example/renew"),
  PRODUCTS_RENEW_CORE("https://vendor.example/renew/core"),
  PRODUCTS_RENEW_PRO("https://vendor.example/renew/pro"),
  PRODUCTS_RENEW_ENTERPRISE("https://vendor.example/renew/enterprise"),
  PRODUCTS_REQUEST_NON_COMMERCIAL("https://vendor.example/discount/non-commercial"),
  COMPARE_PRODUCTS("https://vendor.example/compare"),
  UPGRADE_LICENSE("https://vendor.example/upgrade"),
  UPGRADE_TO_COMMERCIAL_LICENSE("https://vendor.example/upgrade/commercial"),
  /**
   * Despite its name, this holds the purchase address for the enterprise product, the same as
   * PRODUCTS_HIGHLIGHT_ENTERPRISE plus tracking parameters naming the connection manager's
   * authentication tab.
   */
  DOWNLOAD_ENTERPRISE("https://vendor.example/buy/?product=enterprise&utm_source=connection-manager&utm_medium=authentication-tab&utm_campaign=inapp"),
  DOWNLOAD_ALL_EDITIONS("https://vendor.example/download/"),
  GIVE_US_FEEDBACK("https://vendor.example/feedback-support/"),
  STUDIO_3T_OVERVIEW("https://vendor.example/"),
  PRIVACY_POLICY("https://vendor.example/privacy-policy"),
  /**
   * These three constants hold bare mail addresses, not web addresses. getUrl returns them as they
   * stand, and getHtmlLink puts them into href with no scheme added.
   */
  SALES_EMAIL("sales@vendor.example"),
  SUPPORT_EMAIL("support@vendor.example"),
  LEGACY_NONCOMM_EMAIL("legacy@vendor.example"),

  TELEMETRY_LEARN_MORE("http://inapp.vendor-io.example/app/telemetry/learn-more/"),
  MAP_REDUCE("http://inapp.vendor-io.example/app/map-reduce/manual/"),
  SHELL_METHOD_REFERENCE("http://inapp.vendor-io.example/app/intellishell/shell-methods-reference/"),
  SQL_TUTORIAL("http://inapp.vendor-io.example/app/sql/how-to-query"),
  INFO_DNS_SEEDLIST("https://docs.mongodb.com/manual/reference/connection-string/#dns-seedlist-connection-format"),
  /**
   * Feed addresses come in pairs, one UNCACHED_ and one CDN_, on different hosts: one pair for the
   * blog feed and one for the in-app what's-new feed.
   */
  UNCACHED_BLOG_FEED("https://vendor.example/feed/atom/"),
  CDN_BLOG_FEED("https://blog-feed.vendor-io.example/whats-new/category/blog/feed/atom/"),
  UNCACHED_WHATS_NEW("https://welcome-feed-backend.vendor-io.example/whats-new/category/in-app-whats-new/feed/atom/"),
  CDN_WHATS_NEW("https://welcome-feed.vendor-io.example/whats-new/category/in-app-whats-new/feed/atom/"),
  OPERATOR_QUICK_REFERENCE("https://vendor.example/knowledge-base/articles/mongodb-aggregation-operators-stages/?utm_source=aggregation-editor&utm_medium=app&utm_campaign=inapp/"),
  AGGREGATION_TUTORIAL("https://vendor.example/knowledge-base/articles/build-mongodb-aggregation-queries/?utm_source=aggregation-editor&utm_medium=app&utm_campaign=inapp/"),
  KNOWLEDGE_BASE("https://vendor.example/knowledge-base/"),
  MIGRATION_FROM_SQL_TUTORIAL("https://vendor.example/knowledge-base/articles/sql-to-mongodb-migration/"),
  MIGRATION_FROM_SQL_TUTORIAL_IMPORT_UNIT("https://vendor.example/knowledge-base/articles/sql-to-mongodb-migration/#add-import-units"),

  /**
   * The trailing slash lets a method's page name be appended directly to this base.
   */
  MONGODB_DOCS_METHOD_REFERENCE_BASE("https://docs.mongodb.com/manual/reference/method/"),

  ERROR_SERVER_URL("https://er.vendor-io.example/"),
  LICENSE_REGISTRATION_URL("https://lr.vendor-io.example/"),

  /**
   * The A variants tag clicks with source legacy-0 and the B variants with legacy-1. Otherwise
   * they match the three product purchase addresses.
   */
  LEGACY_NONCOMM_PHASEOUT_BUY_CORE_A("https://vendor.example/buy/?product=core&utm_source=legacy-0&utm_medium=app&utm_campaign=inapp"),
  LEGACY_NONCOMM_PHASEOUT_BUY_PRO_A("https://vendor.example/buy/?product=pro&utm_source=legacy-0&utm_medium=app&utm_campaign=inapp"),
  LEGACY_NONCOMM_PHASEOUT_BUY_ENTERPRISE_A("https://vendor.example/buy/?product=enterprise&utm_source=legacy-0&utm_medium=app&utm_campaign=inapp"),
  LEGACY_NONCOMM_PHASEOUT_BUY_CORE_B("https://vendor.example/buy/?product=core&utm_source=legacy-1&utm_medium=app&utm_campaign=inapp"),
  LEGACY_NONCOMM_PHASEOUT_BUY_PRO_B("https://vendor.example/buy/?product=pro&utm_source=legacy-1&utm_medium=app&utm_campaign=inapp"),
  LEGACY_NONCOMM_PHASEOUT_BUY_ENTERPRISE_B("https://vendor.example/buy/?product=enterprise&utm_source=legacy-1&utm_medium=app&utm_campaign=inapp"),
  LEGACY_NONCOMM_PHASEOUT_DISCOUNT("https://vendor.example/discount/legacy/?utm_source=legacy-1&utm_medium=app&utm_campaign=inapp"),
  LEGACY_NONCOMM_PHASEOUT_BUY_BANNER("https://vendor.example/buy/?utm_source=6-0-update&utm_medium=app&utm_campaign=banner");

  /**
   * Set once by the constructor, and never null for the declared constants, since each one passes
   * a literal.
   */
  private final String url;

  AppLinks(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Uses the address itself as the link text, so the escaped address appears both in href and
   * between the tags.
   */
  public String getHtmlLink() {
    return getHtmlLink(url);
  }

  public String getHtmlLink(String text) {
    // The address and the text are both HTML-escaped, so "?a=1&b=2" is written as "?a=1&amp;b=2",
    // which browsers decode back inside the attribute.
    String url = StringEscapeUtils.escapeHtml4(getUrl());
    text = StringEscapeUtils.escapeHtml4(text);
    // escapeHtml4 also turns a double quote into &quot;, so neither argument can end the href
    // attribute early. For example, the text "Buy & save" becomes the anchor text Buy &amp; save.
    return String.format("<a href=\"%s\">%s</a>", url, text);
  }

  @Override
  public String toString() {
    // Returns the address rather than the constant's name, so concatenation and String.valueOf
    // produce the address. Use name() to get the identifier.
    return getUrl();
  }
}
