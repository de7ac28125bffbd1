#!/bin/sh
# Stand-in for an internet radio station, since none can be reached here:
# Icecast serves an MP3 tone (440 Hz, 32 kbit/s) that ezstream loops, at
# http://localhost:8000/tone, with the name, genre and bitrate that Icecast
# sends as icy-name, icy-genre and icy-br. Installs what is missing first.
set -e
here=$(cd "$(dirname "$0")" && pwd)
run=/tmp/obveVia-station
for tool in icecast2 ezstream sox lame; do
    command -v $tool >/dev/null || missing="$missing $tool"
done
if [ -n "$missing" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing libsox-fmt-mp3 >/dev/null
fi
mkdir -p $run
chown icecast2 $run
[ -f $run/tone.mp3 ] || { sox -n -r 22050 -c 1 $run/tone.wav synth 10 sine 440 vol 0.5; lame --quiet -b 32 $run/tone.wav $run/tone.mp3; }
# Icecast refuses to run as root unless it changes owner (security/changeowner in icecast.xml).
icecast2 -b -c "$here/icecast.xml" >/dev/null
sleep 1
cp "$here/ezstream.xml" $run/ezstream.xml
chmod 600 $run/ezstream.xml
nohup ezstream -c $run/ezstream.xml >$run/ezstream.log 2>&1 &
sleep 2
echo "station: http://localhost:8000/tone"
