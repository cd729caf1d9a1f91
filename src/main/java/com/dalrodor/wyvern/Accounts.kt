package com.dalrodor.wyvern

import java.sql.Connection
import java.sql.PreparedStatement
import org.apache.commons.lang3.StringUtils

/*
 * A class for handling multiple Steam account IDs via the steam_accounts table,
 * which maps email address to Steam ID.
 */

class Accounts {
    companion object {
        const val STEAM_ID_FROM_EMAIL = "SELECT steamid FROM steam_accounts WHERE email=?";
        const val EMAIL_FROM_STEAM_ID = "SELECT email FROM steam_accounts WHERE steamid=?";
    }

    /*
     * Get a list of email addresses for the given account. The query string is expected
     * to be either an email address or a Steam ID. It always returns at least one
     * element. For example, if the query email is "foo@gmail.com", this function may
     * return a list of "foo@gmail.com" and "1234567@steam.id".
     */
    fun getAccountEmails(email: String): List<String> {
        val emails = ArrayList<String>();
        if (email.endsWith("@steam.id")) {
            // It's an artificial account registered with a Steam ID. 
            emails.add(email);
            val gmail = emailForSteamId(email);
            if (gmail != null) {
                // There is a real email associated with this account.
                emails.add(gmail);
            }
        } else if (email.contains("@")) {
            // It's a real email, although that does not guarantee it is
            // registered in the database.
            emails.add(email);
            val steamid = steamIdForEmail(email);
            // Both null and -1 from steamIdForEmail mean no linked Steam account.
            if (steamid != null && steamid != -1L) {
                // There is a Steam account associated with this email.
                emails.add(steamid.toString() + "@steam.id");
            }
        } else {
            // It's a string of text, which is treated as a Steam ID.
            emails.add(email + "@steam.id");
            val gmail = emailForSteamId(email);
            if (gmail != null) {
                // There is a real email associated with this account.
                emails.add(gmail);
            }
        }
        return emails;
    }

    /*
     * Get the linked email address, or null if no linked account is found.
     */
    fun getLinkedEmail(emailOrSteamId: String): String? {
        val emails = getAccountEmails(emailOrSteamId);
        // getAccountEmails always includes the query's own form, so fewer than two entries means
        // nothing is linked.
        if (emails.size < 2) {
            return null;
        } else if (emailOrSteamId.contains("@") && !emailOrSteamId.endsWith("@steam.id")) {
            // For a real email query the linked entry is the Steam ID form.
            return if (emails[0].endsWith("@steam.id")) emails[0] else emails[1];
        } else {
            // For a Steam ID query the linked entry is the real address.
            return if (emails[0].endsWith("@steam.id")) emails[1] else emails[0];
        }
    }

    /*
     * Return the Steam ID for the given email, or -1 if no result was found or a
     * database error occurred. It will return null if the stored value is not a number.
     */
    fun steamIdForEmail(email: String): Long? {
        // A null lookup (no row, an SQL NULL column or any database error) becomes -1, while a
        // stored value that is not a number becomes null, so callers must treat both as "no Steam
        // ID".
        val steamId = getStringForString(email, "steamid", STEAM_ID_FROM_EMAIL) ?: return -1;
        return steamId.toLongOrNull();
    }

    /*
     * Return the email address for the given Steam ID, or null if nothing found.
     */
    fun emailForSteamId(steamId: String): String? {
        var steamId = steamId;
        if (steamId.endsWith("@steam.id")) {
            steamId = steamId.removeSuffix("@steam.id");
        }
        return getStringForString(steamId, "email", EMAIL_FROM_STEAM_ID);
    }

    /*
     * Prepare a statement whose "??" placeholder is expanded to one parameter
     * per email address of the given account.
     */
    fun buildAccountQuery(query: String, emailOrSteamId: String, conn: Connection): PreparedStatement {
        return buildAccountQuery(query, getAccountEmails(emailOrSteamId), conn)
    }

    private fun buildAccountQuery(query: String, emails: List<String>, conn: Connection): PreparedStatement {
        val s = StringUtils.repeat("?", ", ", emails.size);
        // This is a literal replacement, not a regex; with two emails "IN (??)" becomes "IN (?,
        // ?)".
        val query = query.replaceFirst("??", s);
        val stmt = conn.prepareStatement(query);
        for ((i, email) in emails.withIndex()) {
            // JDBC parameter indexes start at 1.
            stmt.setString(i + 1, email)
        }
        return stmt;
    }

    /*
     * Return a string from a single string column in the database, or null if nothing found.
     */
    fun getStringForString(lookup: String, expect: String, query: String): String? {
        try {
            DataSource.getConnection().use { conn ->
                conn.prepareStatement(query).use { stmt ->
                    stmt.setString(1, lookup);
                    val rs = stmt.executeQuery();
                    if (rs.next()) {
                        // Only the first matching row is read; further rows are ignored.
                        return rs.getString(expect)
                    } else {
                        return null
                    }
                }
            }
        } catch (x: Exception) {
            // Any failure, including a connection error, is reported the same way as a missing
            // row.
            return null
        }
    }
}
