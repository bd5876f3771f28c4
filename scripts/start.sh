#!/usr/bin/env bash
# Starts PostgreSQL and Redis (installed when missing), then the module in Jetty:
# http://localhost:8080/park_listParkParkingAreaEx.action?type=custom
set -euo pipefail
cd "$(dirname "$0")/.."

source scripts/services.sh
park_services

exec mvn -B jetty:run "$@"
