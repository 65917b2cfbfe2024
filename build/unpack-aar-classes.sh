#!/usr/bin/env bash
# Merges the classes.jar of every AAR in <aar dir> into <classes dir> (Maven puts no AAR on a class path).
set -euo pipefail
aars=$1; classes=$2; work=$(mktemp -d)
mkdir -p "$classes"
for aar in "$aars"/*.aar; do
  [ -f "$aar" ] || continue
  (cd "$work" && rm -rf x && mkdir x && cd x && jar xf "$aar" classes.jar && cd "$classes" && jar xf "$work/x/classes.jar")
done
rm -rf "$work"
