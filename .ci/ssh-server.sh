#!/usr/bin/env bash
# Starts a throwaway SSH server on 127.0.0.1 for the publishing tests (PublishTest), as a repository
# host would be: sshd for the current user with key login only, svnserve -t for svn+ssh, an empty
# svn repository, and a directory for the HTTP repository.
#
# Usage: bash .ci/ssh-server.sh [DIR]   (DIR defaults to a new temporary directory)
# Prints the path of DIR/server.properties, which the tests read from ADM_PUBLISH_SERVER:
#   export ADM_PUBLISH_SERVER=$(bash .ci/ssh-server.sh)
# Stop the server with: kill "$(cat DIR/sshd.pid)"
set -euo pipefail

if ! [ -x /usr/sbin/sshd ] || ! command -v svnserve >/dev/null || ! command -v svnadmin >/dev/null; then
    apt-get update -qq >&2
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openssh-server subversion >&2
fi

dir=${1:-$(mktemp -d /tmp/adm-ssh-XXXXXX)}
mkdir -p "$dir"
dir=$(cd "$dir" && pwd)
rm -rf "$dir/client" "$dir/home" "$dir/www" "$dir/svn"
mkdir -p "$dir/client" "$dir/home" "$dir/www" /run/sshd
user=$(id -un)
passphrase=$(head -c 12 /dev/urandom | od -An -tx1 | tr -d ' \n')

# Throwaway host keys; user key pair with a passphrase, in PEM form, which every SSH library reads.
rm -f "$dir"/host_*
ssh-keygen -q -t ecdsa -b 256 -N '' -f "$dir/host_ecdsa"
ssh-keygen -q -t rsa -b 3072 -N '' -f "$dir/host_rsa"
ssh-keygen -q -t rsa -b 3072 -m PEM -N "$passphrase" -f "$dir/client/id_rsa"

# A free port on 127.0.0.1.
port=
for _ in $(seq 100); do
    p=$((20000 + RANDOM % 40000))
    if ! (exec 3<>"/dev/tcp/127.0.0.1/$p") 2>/dev/null; then port=$p; break; fi
done
[ -n "$port" ] || { echo "no free port found" >&2; exit 1; }

for k in ecdsa rsa; do echo "[127.0.0.1]:$port $(cut -d' ' -f1,2 "$dir/host_$k.pub")"; done > "$dir/client/known_hosts"
cp "$dir/client/id_rsa.pub" "$dir/authorized_keys"

# The login directory of the repository user is $dir/home (ForceCommand cd), as a home directory
# would be on a real host: it holds hashThisAddon.sh, which the HTTP publishing runs.
cat > "$dir/home/hashThisAddon.sh" <<'EOF'
# Test stand-in for the repository's hashing script: records that it ran.
date > hash-ran
EOF

svnadmin create "$dir/svn"

cat > "$dir/sshd_config" <<EOF
Port $port
ListenAddress 127.0.0.1
HostKey $dir/host_ecdsa
HostKey $dir/host_rsa
PidFile $dir/sshd.pid
AuthorizedKeysFile $dir/authorized_keys
AllowUsers $user
PermitRootLogin prohibit-password
PubkeyAuthentication yes
# SHA-1 algorithms that this OpenSSH no longer offers by default: JSch 0.1.55 signs with ssh-rsa,
# and svnkit's default SSH client (trilead) knows only SHA-1 key exchanges and ssh-rsa host keys.
PubkeyAcceptedAlgorithms +ssh-rsa
HostKeyAlgorithms +ssh-rsa
KexAlgorithms +diffie-hellman-group14-sha1
PasswordAuthentication no
KbdInteractiveAuthentication no
UsePAM no
StrictModes no
ForceCommand cd $dir/home && exec sh -c "\$SSH_ORIGINAL_COMMAND"
EOF

/usr/sbin/sshd -f "$dir/sshd_config" -E "$dir/sshd.log"

cat > "$dir/server.properties" <<EOF
host=127.0.0.1
port=$port
user=$user
key=$dir/client/id_rsa
passphrase=$passphrase
svn.repository=$dir/svn
http.dir=$dir/www
home=$dir/home
EOF
echo "$dir/server.properties"
