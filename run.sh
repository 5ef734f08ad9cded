#!/usr/bin/env bash
# Starts a class of the program by its own main: ./run.sh [CLASS] [ARGS...]
# CLASS is a simple or full class name (CubicSolver, app.benchmark.ClBenchmark); the default is unnamed.MainLauncher.
set -e
cd "$(dirname "$0")"
main=${1:-unnamed.MainLauncher}
[ $# -gt 0 ] && shift
mvn -q -B -Dstyle.color=never compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
if [[ $main != *.* ]]; then
  found=$(cd target/classes && find . -name "$main.class" | head -n 1)
  [ -n "$found" ] || { echo "no compiled class named $main" >&2; exit 2; }
  main=$(echo "${found#./}" | sed 's/\.class$//; s#/#.#g')
fi
exec java -Djdk.gtk.version=3 -Djava.library.path=/usr/lib/jni \
  -cp "target/classes:$(cat target/classpath.txt)" "$main" "$@"
