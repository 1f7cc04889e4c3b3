#!/usr/bin/env python3
"""Compiles src/main/java and stubs/java apart from Maven (its own temp folder, so several people can run it at once)
and drops files with errors until the rest compiles.
  scripts/check.py               -> lists the files that don't compile (the excludes list) and their first errors
  scripts/check.py --write-pom   -> also writes that list into pom.xml's compiler <excludes>
  scripts/check.py PATTERN...    -> prints every error of the files whose path contains a PATTERN
Needs one `mvn -q compile` (or `mvn generate-sources`) first, for target/aar and target/libclasses."""
import os, re, subprocess, sys, tempfile, glob, signal
signal.signal(signal.SIGPIPE, signal.SIG_DFL)
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
tmp = tempfile.mkdtemp(prefix='check-')
if not os.path.exists('/tmp/ixrorel-cp.txt') or os.path.getmtime('/tmp/ixrorel-cp.txt') < os.path.getmtime('pom.xml'):
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=/tmp/ixrorel-cp.txt',
                    '-Dmdep.includeScope=compile'], check=True, stdout=subprocess.DEVNULL)
cp = [j for j in open('/tmp/ixrorel-cp.txt').read().strip().split(':') if j.endswith('.jar')]
cp.append('target/libclasses')
# R classes
res = []
pk = ['com.ixrorel.app.library', 'com.ixrorel.pushlibrary']
for d in sorted(glob.glob('target/aar/*/')):
    man = open(d + 'AndroidManifest.xml').read()
    m = re.search(r'package="([^"]+)"', man)
    if m: pk.append(m.group(1))
    if not d.rstrip('/').endswith('androidx.core.core') and os.path.isdir(d + 'res') and os.listdir(d + 'res'):
        res += ['-S', d + 'res']
os.makedirs(tmp + '/r')
r = subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-J', tmp + '/r',
                    '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res'] + res +
                   ['-I', '/usr/share/android-framework-res/framework-res.apk', '--extra-packages', ':'.join(pk)],
                   capture_output=True, text=True)
if r.returncode:
    print(r.stderr); sys.exit(1)
rfiles = [os.path.join(a, f) for a, _, fs in os.walk(tmp + '/r') for f in fs]
srcs = sorted(os.path.join(a, f) for top in ('src/main/java', 'stubs/java') for a, _, fs in os.walk(top)
              for f in fs if f.endswith('.java'))
pats = [a for a in sys.argv[1:] if not a.startswith('--')]
excluded = {}
while True:
    live = [s for s in srcs if s not in excluded]
    with open(tmp + '/args', 'w') as f:
        f.write('\n'.join(live + rfiles))
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '-source', '8', '-target', '8',
                        '-proc:none', '-d', tmp + '/out', '-cp', ':'.join(cp), '@' + tmp + '/args'],
                       capture_output=True, text=True)
    errs = {}
    cur = None
    for line in r.stderr.splitlines():
        m = re.match(r'^(\S+\.java):(\d+): error: (.*)', line)
        if m:
            p = os.path.relpath(m.group(1)); cur = p
            errs.setdefault(p, []).append(m.group(2) + ': ' + m.group(3))
        elif cur and line.startswith('  symbol:'):
            errs[cur][-1] += ' [' + line.strip() + ']'
    if not errs:
        if r.returncode: print(r.stderr[-3000:]); sys.exit(1)
        break
    for p, e in errs.items():
        excluded.setdefault(p, e)
if '--write-pom' in sys.argv:
    pom = open('pom.xml').read()
    lines = ''.join('            <exclude>%s</exclude>\n' % os.path.relpath(p, 'src/main/java').replace('$', '*')
                    for p in sorted(excluded) if p.startswith('src/main/java'))
    pom = re.sub(r'<excludes>.*?</excludes>', '<excludes>\n' + lines + '          </excludes>', pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
    stub_bad = [p for p in excluded if not p.startswith('src/main/java')]
    if stub_bad: print('stubs that do not compile:', stub_bad)
print(f'{len(srcs) - len(excluded)} of {len(srcs)} files compile; {len(excluded)} left out')
for p in sorted(excluded):
    if pats and any(x in p for x in pats):
        print('==', p); [print('   ', e) for e in excluded[p]]
if not pats:
    for p in sorted(excluded):
        print(p, '|', excluded[p][0][:150])
