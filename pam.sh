#!/bin/sh
# Starts iPAM with every part's jar and the libraries they need on the class path, and the policy
# file for the RMI security manager the executive installs. Build first: mvn -B verify
#   ./pam.sh [-help] [-version] [-nogui] [configfile]
# The work folders (0checkpts, 0supportDir, 0workingDir) are made in the current directory.
# The caller's CLASSPATH (e.g. a JDBC driver's jar) follows the program's own jars.
here=$(cd "$(dirname "$0")" && pwd)
cp=""
for jar in stubs/target/pamstubs.jar 006_org/target/pamcore.jar 007_monitor/target/pammonitor.jar \
           002_pam/target/PAMStandard.jar 001_daemon/target/PAMSmart.jar 004_aggregator/target/PAMXML.jar \
           003_mapdim/target/SpatialXMap.jar; do
  cp="$cp:$here/$jar"
done
for lib in $(ls "$here"/*/target/lib/*.jar 2>/dev/null | awk -F/ '!seen[$NF]++'); do
  cp="$cp:$lib"
done
exec java -Djava.security.manager=allow -Djava.security.policy="$here/pam.policy" -cp "${cp#:}${CLASSPATH:+:$CLASSPATH}" org.mitre.pam.PAM "$@"
