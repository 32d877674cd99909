#!/usr/bin/env bash
# Installs from Debian's packages what the build and the external database need (aapt,
# android-framework-res, postgresql) when missing, starts PostgreSQL and creates the database of
# src/main/res/values/settings.xml with the schema src/main/sql/versatilapp.sql. Runs as root.
set -euo pipefail
cd "$(dirname "$0")"

faltan=""
command -v aapt >/dev/null || faltan="$faltan aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || faltan="$faltan android-framework-res"
ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1 || faltan="$faltan postgresql"
if [ -n "$faltan" ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q $faltan
fi

ajuste() { sed -n "s:.*name=\"$1\">\(.*\)</string>.*:\1:p" src/main/res/values/settings.xml; }
url=$(ajuste db_url) usuario=$(ajuste db_user) clave=$(ajuste db_password)
base=${url##*/}

version=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main
pg_ctlcluster "$version" main status >/dev/null || pg_ctlcluster "$version" main start

sql() { su postgres -c "psql -qtAc \"$1\""; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname = '$usuario'")" = 1 ] ||
  sql "CREATE ROLE $usuario LOGIN PASSWORD '$clave'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname = '$base'")" = 1 ] ||
  sql "CREATE DATABASE $base OWNER $usuario"
PGPASSWORD=$clave PGOPTIONS="-c client_min_messages=warning" psql -q -h 127.0.0.1 -U "$usuario" -d "$base" -v ON_ERROR_STOP=1 \
  -f src/main/sql/versatilapp.sql
