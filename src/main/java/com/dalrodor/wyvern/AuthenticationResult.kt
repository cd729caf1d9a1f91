/*
 * Defines the fixed set of outcomes an authentication attempt can report, each pairing a numeric
 * code with a human-readable message. Codes are grouped by numeric series: general request and
 * provider failures below 1000, then provider blocks in thousands (Facebook 1000s, Google 3000s,
 * Steam 4000s, Twitter 5000s, Apple 6000s, Wyvern's own accounts 10000s). Each constant supplies
 * its message by overriding the abstract property in its own body, and callers test the outcome
 * with authSuccessful rather than by comparing codes.
 */
package com.dalrodor.wyvern

/**
 * The code in value is set explicitly and does not depend on declaration order, so constants can
 * be moved without changing their numbers; a new constant must pick a number not already used,
 * inside its provider's series.
 */
enum class AuthenticationResult(val value: Int) {

    SUCCESS(0) {
        // @Transient on an overriding property marks its JVM backing field transient, so
        // field-based serializers that honor that modifier leave the message out. SUCCESS is the
        // only constant whose message is null, which is why detailMessage is declared nullable.
        @Transient
        override val detailMessage: String? = null},

    AUTH_NOT_ATTEMPTED(100) {
        @Transient
        override val detailMessage: String = "auth not attempted" },

    SYSTEM_ERROR(200) {
        @Transient
        override val detailMessage: String = "system error" },

    REDIS_FAILURE(300) {
        @Transient
        override val detailMessage: String = "storage failure" },

    DATABASE_FAILURE(305) {
        @Transient
        override val detailMessage: String = "database failure" },


    /**
     * Codes from 401 to 600 cover missing or bad request fields and provider communication
     * failures that are not tied to any one provider.
     */
    PROVIDER_NOT_SUPPLIED(401) {
        @Transient
        override val detailMessage: String = "provider not supplied in request" },

    INVALID_PROVIDER(405) {
        @Transient
        override val detailMessage: String = "invalid provider in request" },

    EMAIL_NOT_SUPPLIED(411) {
        @Transient
        override val detailMessage: String = "email not supplied in request" },


    /**
     * TIMEOUT (431) and PROVIDER_NO_RESPONSE (500) differ in kind: one is a call that ran too
     * long, the other a call that came back empty.
     */
    TIMEOUT(431) {
        @Transient
        override val detailMessage: String = "Timed out calling provider" },

    PROVIDER_NO_RESPONSE(500) {
        @Transient
        override val detailMessage: String = "no response from provider" },

    PROVIDER_EMAIL_MISMATCH(600) {
        @Transient
        override val detailMessage: String = "provider email mismatch" },




    //facebook: 1000 series error codes reserved for facebook
    FACEBOOK_NULL_ACCESS_TOKEN(1001) {
        @Transient
        override val detailMessage: String = "No Facebook access token in request" },


    FACEBOOK_INVALID_CREDENTIALS(1051) {
        @Transient
        override val detailMessage: String = "invalid Facebook credentials" },

    FACEBOOK_INVALID_USER_ID(1101) {
        @Transient
        override val detailMessage: String = "Facebook returned null user id" },

    FACEBOOK_INVALID_USER(1105) {
        @Transient
        override val detailMessage: String = "Facebook returned null user" },

    FACEBOOK_NO_EMAIL(1111) {
        @Transient
        override val detailMessage: String = "Facebook returned null email" },


//GOOGLE: 3000 series error codes reserved for google
    GOOGLE_NULL_OAUTH_TOKEN(3001) {
        @Transient
        override val detailMessage: String = "Request missing Google oauth token" },

    GOOGLE_INVALID_CREDENTIALS(3051) {
        // Callers that show detailMessage for this code get the unverified-email wording rather
        // than a general credentials message.
        @Transient
        override val detailMessage: String = "Google claims email not verified" },

    GOOGLE_EMAIL_MISMATCH(3101) {
        @Transient
        override val detailMessage: String = "Google email mismatch" },



    //Steam: 4000 series error codes reserved for Steam
    STEAM_NULL_SESSION_TICKET(4001) {
        @Transient
        override val detailMessage: String = "Request missing Steam session ticket" },

    STEAM_NO_ID(4005) {
        @Transient
        override val detailMessage: String = "No Steam ID in request" },

    STEAM_HTTP_NOT_OK(4010) {
        @Transient
        override val detailMessage: String = "Unexpected response from Steam servers" },

    STEAM_HTTP_NO_RESPONSE(4015) {
        @Transient
        override val detailMessage: String = "No response from Steam servers" },


    STEAM_HTTP_MALFORMED_RESPONSE(4020) {
        @Transient
        override val detailMessage: String = "Malformed response from Steam server" },

    STEAM_HTTP_FORBIDDEN(4023) {
        @Transient
        override val detailMessage: String = "Error contacting Steam servers" },

    STEAM_INVALID_TICKET(4025) {
        @Transient
        override val detailMessage: String = "Invalid Steam session ticket" },


    STEAM_UNKNOWN_ERROR(4030) {
        @Transient
        override val detailMessage: String = "Unknown error contacting Steam" },

    STEAM_ID_MISMATCH(4040) {
        @Transient
        override val detailMessage: String = "Passed Steam ID did not match Steam's version" },

    STEAM_USER_VAC_BANNED(4050) {
        // The ban codes 4050 and 4060 describe a state of the Steam account itself, unlike the
        // 4001 to 4040 codes, which describe the request or the exchange with Steam.
        @Transient
        override val detailMessage: String = "User is vac-banned" },

    STEAM_USER_PUBLISHER_BANNED(4060) {
        @Transient
        override val detailMessage: String = "User is publisher-banned" },

    //TWITTER: 5000 series error codes reserved for Twitter
    TWITTER_NULL_AUTH_TOKEN(5001) {
        @Transient
        override val detailMessage: String = "No Twitter auth token in request" },

    TWITTER_NULL_AUTH_TOKEN_SECRET(5011) {
        @Transient
        override val detailMessage: String = "No Twitter auth token secret in request" },


    TWITTER_NO_EMAIL(5101) {
        @Transient
        override val detailMessage: String = "Twitter returned no email" },

    //APPLE: 6000 series error codes reserved for Apple
    APPLE_INVALID_TOKEN(6001) {
        // 6001 is the failure for the identity token's JWT check; refresh-token and auth-code
        // problems each have their own codes further down the 6000 series.
        @Transient
        override val detailMessage: String = "Apple JWT verification failed" },

    APPLE_NULL_USER_ID(6051) {
        @Transient
        override val detailMessage: String = "No user ID supplied in request" },

    APPLE_INVALID_USER_ID(6101) {
        @Transient
        override val detailMessage: String = "Apple invalid user ID" },

    APPLE_NO_REFRESH_TOKEN(6201) {
        @Transient
        override val detailMessage: String = "no Apple refresh token found" },

    APPLE_REFRESH_TOKEN_EXPIRED(6301) {
        @Transient
        override val detailMessage: String = "expired Apple refresh token" },

    APPLE_INVALID_AUTH_CODE(6401) {
        @Transient
        override val detailMessage: String = "invalid Apple auth code" },

    APPLE_NULL_AUTH_CODE(6411) {
        @Transient
        override val detailMessage: String = "missing Apple auth code" },

    APPLE_EMAIL_NOT_FOUND(6501) {
        @Transient
        override val detailMessage: String = "Apple email not recorded" },

    //WYVERN: 10000 series error codes reserved for Wyvern
    WYVERN_NO_PASSWORD(10001) {
        @Transient
        override val detailMessage: String = "No password supplied in request" },

    WYVERN_NONEXISTENT_ACCOUNT(10011) {
        @Transient
        override val detailMessage: String = "Wyvern account not found" },

    WYVERN_EMAIL_NOT_VALIDATED(10021) {
        @Transient
        override val detailMessage: String = "Wyvern account email not validated" },

    WYVERN_ACCOUNT_LOCKED(10031) {
        @Transient
        override val detailMessage: String = "Wyvern account locked" },

    WYVERN_INCORRECT_PASSWORD(10041) {
        // The semicolon after the last constant ends the entry list and is required before the
        // enum's own members below.
        @Transient
        override val detailMessage: String = "Wyvern: incorrect password" };


    /**
     * Compares by identity against SUCCESS, so every other constant, including AUTH_NOT_ATTEMPTED,
     * counts as not successful; the numeric value 0 is never consulted.
     */
    fun authSuccessful(): Boolean {
        return this == SUCCESS
    }
    /**
     * Abstract, so each constant must give its own message; a constant added without a body
     * overriding this property will not compile.
     */
    abstract val detailMessage: String?

}
