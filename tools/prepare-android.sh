#!/usr/bin/env bash
# Does the Android build steps Maven can't: puts the classes of the support library's AARs on the
# class paths, compiles the resources with aapt (R classes and the resource apk), compiles the AIDL
# interfaces and writes Robolectric's config. Argument: the build directory (target/).
set -euo pipefail
out=$(cd "$1" && pwd)
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$out/generated-sources/android
mkdir -p "$out/classes" "$out/test-classes" "$gen" "$out/test-config/com/android/tools"

# Unpacks each AAR into its own folder (two different AARs can share a file name) and copies its
# classes into the given class folder; skipped when the lists did not change since the last run.
unpack() { # list-file class-folder skip-list-file
  local i=0 aar dir
  for aar in $(tr ':' ' ' < "$1"); do
    i=$((i + 1))
    if [ -n "${3:-}" ] && tr ':' '\n' < "$3" | grep -qxF "$aar"; then continue; fi
    dir=$out/aars/$(basename "$2")-$i-$(basename "$aar" .aar)
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$2" && jar xf "$jar" && rm -rf META-INF)
    done
    echo "$dir"
  done
}
stamp=$out/aars/stamp
if [ ! -f "$stamp" ] || ! cat "$out/aars-main.txt" "$out/aars-test.txt" | cmp -s - "$stamp"; then
  rm -rf "$out/aars"
  mkdir -p "$out/aars"
  unpack "$out/aars-main.txt" "$out/classes" > "$out/aars/main-dirs.txt"
  unpack "$out/aars-test.txt" "$out/test-classes" "$out/aars-main.txt" > /dev/null
  cat "$out/aars-main.txt" "$out/aars-test.txt" > "$stamp"
fi

# Resources: the project's own first (the leftmost -S wins), then each AAR's; R for the project's
# library packages and for each AAR's package.
res_args=(-S "$base/src/main/res")
packages=com.pririrex.libs.commons:com.pririrex.libs.app_widgets.stats_widgets:com.pririrex.libs.app_widgets.flashlight
while read -r dir; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)
    case ":$packages:" in *":$pkg:"*) ;; *) packages=$packages:$pkg ;; esac
  fi
done < "$out/aars/main-dirs.txt"
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$packages" -J "$gen" -F "$out/app.ap_"

# AIDL interfaces.
if [ -d "$base/src/main/aidl" ]; then
  echo 'parcelable android.os.Message;' > "$out/aidl-framework.txt"
  find "$base/src/main/aidl" -name '*.aidl' -print0 |
    xargs -0 aidl --lang=java -I"$base/src/main/aidl" -p"$out/aidl-framework.txt" -o "$gen"
fi

# Robolectric reads these from the test class path.
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_custom_package=com.pririrex.piptec.pipboy_live_wallpaper
PROPS
