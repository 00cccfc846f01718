#!/usr/bin/env bash
# The start: launches Ritter under Robolectric with the server stand-in, until the main page shows,
# and writes a picture of the screen to target/ritter-start.png (x86-64 only: Robolectric's NATIVE
# graphics carry no Linux Arm library).
set -euo pipefail
cd "$(dirname "$0")"
mode=LEGACY
case "$(uname -m)" in x86_64|amd64) mode=NATIVE ;; esac
mvn -B test -Dtest=RitterStart -Drobolectric.graphicsMode=$mode
