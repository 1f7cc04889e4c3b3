#!/bin/bash
# Builds the app's own JNI libraries (src/main/c) and the native stand-ins (stubs/native) with gcc
# for this machine into target/native, the folder that -Djava.library.path names.
set -e
J=${JAVA_HOME:-$(dirname $(dirname $(readlink -f $(which javac))))}
O=target/native; mkdir -p $O
for f in src/main/c/*.c stubs/native/*.c; do [ -f "$f" ] || continue
  gcc -shared -fPIC -O2 -I$J/include -I$J/include/linux -o $O/lib$(basename $f .c).so $f -lm
done
