#!/usr/bin/env bash
# Builds everything and runs every test. The MySQL tests run on a local MariaDB, installed from
# Debian's packages when missing and started here; WELTETRA_TEST_MYSQL (host:port) says where it is.
set -euo pipefail
cd "$(dirname "$0")"

if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server mariadb-client >/dev/null
fi
if ! mariadb-admin ping --silent 2>/dev/null; then
    service mariadb start
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS weltetra_test;
    CREATE USER IF NOT EXISTS 'weltetra'@'localhost' IDENTIFIED BY 'weltetra';
    CREATE USER IF NOT EXISTS 'weltetra'@'127.0.0.1' IDENTIFIED BY 'weltetra';
    GRANT ALL ON weltetra_test.* TO 'weltetra'@'localhost';
    GRANT ALL ON weltetra_test.* TO 'weltetra'@'127.0.0.1';"

export WELTETRA_TEST_MYSQL="${WELTETRA_TEST_MYSQL:-localhost:3306}"
mvn -B verify
