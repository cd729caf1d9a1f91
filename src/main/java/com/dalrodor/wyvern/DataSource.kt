package com.dalrodor.wyvern

import java.sql.Connection
import java.sql.DriverManager

/*
 * Connections to the accounts database. Address and login come from the
 * environment, as Redis reads REDIS_HOST and REDIS_PORT.
 */
object DataSource {
    private val url = "jdbc:mariadb://" + (System.getenv("DB_HOST") ?: "localhost") + ":" +
        (System.getenv("DB_PORT") ?: "3306") + "/" + (System.getenv("DB_NAME") ?: "wyvern")

    fun getConnection(): Connection =
        DriverManager.getConnection(url, System.getenv("DB_USER") ?: "wyvern", System.getenv("DB_PASSWORD") ?: "")
}
