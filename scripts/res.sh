#!/bin/bash
# Unzips every AAR's classes into target/classes, packages src/main/res with every AAR's res through aapt,
# makes R for the app, its library packages and each AAR, and writes Robolectric's test_config.properties.
set -e
T=target; mkdir -p $T/classes $T/libclasses $T/generated-sources/r $T/test-classes/com/android/tools
S=(); P=(com.ixrorel.app.library com.ixrorel.pushlibrary)
for a in $T/aar/*.aar; do d=$T/aar/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/libclasses -x 'META-INF/*' 2>/dev/null || true
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/libclasses -x 'META-INF/*' 2>/dev/null || true; done
  # androidx.core repeats support-compat's attributes: its classes come, its res does not
  if [ $(basename $d) != androidx.core.core ] && [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then S+=(-S $d/res); fi
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
cp -r $T/libclasses/. $T/classes/
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${S[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=com.ixrorel.app
EOP
