# Run by mvn: fetches Capacitor, adds the AARs' classes and links all resources with aapt.
set -e
npm install
cd target
res=() packages=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d classes
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  packages+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2))
done
sed -i 's/<id name=/<item type="id" name=/' aar/*/res/values/values.xml
mkdir -p r
IFS=:
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
  -S ../node_modules/@capacitor/android/capacitor/src/main/res "${res[@]}" -F app.apk -J r \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.getcapacitor.android --extra-packages "${packages[*]}"
