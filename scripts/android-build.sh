#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, writes R
# and the resource apk with Debian's aapt, tells Robolectric where they are, and makes the
# stand-in servers' self-signed certificate.
set -euo pipefail

target="$PWD/target"
unpacked="$target/aar-unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/stubs"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$unpacked/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
    fi
    # androidx.test (Robolectric's) goes to the tests; the rest to the app
    case "$name" in
        androidx.test*) out="$target/test-classes" ;;
        *) out="$target/classes" ;;
    esac
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$out" && jar xf "$j")
    done
    rm -rf "$out/META-INF"
    case "$name" in
        androidx.test*) continue ;;
    esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.norbevia.mahboob
EOF

# the https stand-ins' certificate, trusted by the app's JVM through -Djavax.net.ssl.trustStore
if [ ! -f "$target/stubs/truststore.p12" ]; then
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=backend.example" -ext "SAN=dns:backend.example,dns:recovery.example,dns:app-backend.example" \
        -storetype PKCS12 -keystore "$target/stubs/keystore.p12" -storepass standin -keypass standin
    keytool -exportcert -alias standin -keystore "$target/stubs/keystore.p12" -storepass standin \
        -file "$target/stubs/standin.cer"
    keytool -importcert -noprompt -alias standin -file "$target/stubs/standin.cer" \
        -storetype PKCS12 -keystore "$target/stubs/truststore.p12" -storepass standin
fi
