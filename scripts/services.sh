#!/usr/bin/env bash
# Installs (when missing) and starts the services the module needs: PostgreSQL 15 and Redis,
# then creates the database and user named in src/main/resources/park.properties.
# Sourced by .ci/run and scripts/start.sh; idempotent.

park_services() {
    local root props
    root="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
    props="$root/src/main/resources/park.properties"
    prop() { sed -n "s/^$1=//p" "$props" | tail -n 1 | tr -d '\r'; }
    local db_url db_user db_pass db_name
    db_url="$(prop datasource.url)"
    db_user="$(prop datasource.username)"
    db_pass="$(prop datasource.password)"
    db_name="${db_url##*/}"; db_name="${db_name%%\?*}"

    local updated=0
    apt_install() {
        if [ "$updated" = 0 ]; then apt-get update -q >/dev/null; updated=1; fi
        DEBIAN_FRONTEND=noninteractive apt-get install -y -q "$@" >/dev/null
    }
    if ! command -v redis-server >/dev/null || ! command -v redis-cli >/dev/null; then
        echo "services: installing redis-server"; apt_install redis-server
    fi
    if ! command -v psql >/dev/null || ! command -v pg_ctlcluster >/dev/null || [ ! -d /etc/postgresql/15/main ]; then
        echo "services: installing postgresql-15"; apt_install postgresql-15
    fi

    # PostgreSQL 15
    if ! pg_lsclusters -h 2>/dev/null | awk '$1 == 15 && $2 == "main" && $4 == "online" {f = 1} END {exit !f}'; then
        echo "services: starting PostgreSQL 15"
        pg_ctlcluster 15 main start
    fi
    local i
    for i in $(seq 1 30); do
        su postgres -c "psql -qAtc 'select 1'" >/dev/null 2>&1 && break
        sleep 1
    done

    # Redis
    if ! redis-cli -h 127.0.0.1 -p 6379 ping 2>/dev/null | grep -q PONG; then
        echo "services: starting Redis"
        redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --dir /tmp --save "" >/dev/null
        for i in $(seq 1 30); do
            redis-cli -h 127.0.0.1 -p 6379 ping 2>/dev/null | grep -q PONG && break
            sleep 1
        done
    fi

    # database and user (names from the settings file; identifiers and password are plain words)
    if [ "$(su postgres -c "psql -qAtc \"select 1 from pg_roles where rolname = '$db_user'\"")" != 1 ]; then
        su postgres -c "psql -qc \"create role $db_user login password '$db_pass'\""
    fi
    if [ "$(su postgres -c "psql -qAtc \"select 1 from pg_database where datname = '$db_name'\"")" != 1 ]; then
        su postgres -c "psql -qc \"create database $db_name owner $db_user encoding 'UTF8' template template0\""
    fi
    echo "services: PostgreSQL (database $db_name, user $db_user) and Redis are up"
}
