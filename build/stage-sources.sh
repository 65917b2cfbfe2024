#!/usr/bin/env bash
# Links every file of src/main/java into target/staged-src except those that build/not-yet-built.txt names
# (first-commit files that do not compile yet; README lists them with the reason).
# Usage: stage-sources.sh <src/main/java> <not-yet-built.txt> <out dir>
set -euo pipefail
src=$(cd "$1" && pwd); list=$2; out=$3
rm -rf "$out"; mkdir -p "$out"
cp -rs "$src/." "$out/"
{ grep -v '^\s*#' "$list" || true; } | sed 's/\s*#.*//; /^\s*$/d' | while read -r f; do rm -f "$out/$f"; done
