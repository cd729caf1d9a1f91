CREATE TABLE IF NOT EXISTS steam_accounts (
    email VARCHAR(255) NOT NULL,
    steamid VARCHAR(64) NOT NULL
);
