#!/usr/bin/env python3
"""Build steps that Maven can't do by itself, called from the poms.

  libs DIR OUT CLS   unpack each AAR of DIR under OUT/<name>/; the classes of all AARs and jars into CLS
  prepare            app module: sources less out-of-build.txt, aapt (R classes, resource APK), Robolectric config
  fullcompile        compile every file of the tree, the list ignored, and write each file's errors to a report
  native OUT JDK     compile each src/main/jni/<name>.c with the host's gcc into OUT/lib<name>.so (JNI)
"""
import os, re, shutil, subprocess, sys, zipfile, glob

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def run(cmd, **kw):
    r = subprocess.run(cmd, capture_output=True, text=True, **kw)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        raise SystemExit(f'failed: {" ".join(cmd[:3])} ...')
    return r.stdout


def libs(src, out, classes):
    """Unpacks each AAR of src under out/<name>/ and puts the classes of every AAR and jar into classes/."""
    os.makedirs(classes, exist_ok=True)
    services = {}
    jars = sorted(glob.glob(os.path.join(src, '*.jar')))
    for aar in sorted(glob.glob(os.path.join(src, '*.aar'))):
        dest = os.path.join(out, os.path.basename(aar)[:-4])
        if not os.path.isdir(dest):
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
        jars += [j for j in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')) if os.path.isfile(j)]
    for jar in jars:
        with zipfile.ZipFile(jar) as z:
            for member in z.namelist():
                if member.endswith('/'):
                    continue
                if member.startswith('META-INF/services/'):
                    services.setdefault(member, []).append(z.read(member).decode())
                elif member.endswith(('.class', '.kotlin_module', '.kotlin_builtins')) or not member.startswith('META-INF/'):
                    z.extract(member, classes)
    for member, parts in services.items():
        path = os.path.join(classes, member)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, 'w').write('\n'.join(p.strip() for p in parts) + '\n')


def excluded():
    path = os.path.join(ROOT, 'out-of-build.txt')
    names = set()
    if os.path.isfile(path):
        for line in open(path, encoding='utf-8'):
            line = line.split('#', 1)[0].strip()
            if line:
                names.add(line)
    return names


def copy_sources(dest, skip):
    if os.path.isdir(dest):
        shutil.rmtree(dest)
    for base in ('src/main/java', 'stubs'):
        top = os.path.join(ROOT, base)
        for folder, _, files in os.walk(top):
            for f in files:
                if not f.endswith(('.java', '.kt')):
                    continue
                rel = os.path.relpath(os.path.join(folder, f), ROOT)
                if rel in skip:
                    continue
                target = os.path.join(dest, os.path.relpath(os.path.join(folder, f), top))
                os.makedirs(os.path.dirname(target), exist_ok=True)
                shutil.copyfile(os.path.join(folder, f), target)


# aapt v1 can't read some syntax of newer AARs: rewrite it the old way.
def fix_values(text):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    return text


def fix_res(src, dest):
    macros = {}
    for folder, _, files in os.walk(src):
        if os.path.basename(folder).startswith('values'):
            for f in files:
                macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(os.path.join(folder, f), encoding='utf-8').read()))
    for folder, _, files in os.walk(src):
        for f in files:
            path = os.path.join(folder, f)
            target = os.path.join(dest, os.path.relpath(path, src))
            os.makedirs(os.path.dirname(target), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copyfile(path, target)
                continue
            text = open(path, encoding='utf-8').read()
            if '@macro/' in text:
                text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)
            if os.path.basename(folder).startswith('values'):
                text = fix_values(text)
            else:
                text = re.sub(r'"@id/', '"@+id/', text)
            open(target, 'w', encoding='utf-8').write(text)


def android_extra(work, android_all):
    """A small resource package 'android' with the public attrs and colours of API 30-35 that
    Debian's API 29 framework-res.apk lacks (android:lStar, @android:color/system_*)."""
    apk = os.path.join(work, 'android-extra.apk')
    if os.path.isfile(apk):
        return apk
    dump = run(['aapt', 'dump', 'resources', FRAMEWORK])
    known = set(re.findall(r'android:(\w+/\w+):', dump))
    cls = os.path.join(work, 'android-r')
    os.makedirs(cls, exist_ok=True)
    with zipfile.ZipFile(android_all) as z:
        for kind in ('attr', 'color'):
            z.extract(f'android/R${kind}.class', cls)
    values, public = [], []
    for kind in ('attr', 'color'):
        out = run(['javap', '-constants', '-cp', cls, f'android.R${kind}'])
        for name, value in re.findall(r'public static final int (\w+) = (-?\d+);', out):
            if f'{kind}/{name}' in known:
                continue
            values.append(f'<attr name="{name}" format="reference|color|float|dimension|integer|string|boolean|enum|flags|fraction"/>'
                          if kind == 'attr' else f'<color name="{name}">#ff000000</color>')
            public.append(f'<public type="{kind}" name="{name}" id="0x{int(value) & 0xffffffff:08x}"/>')
    res = os.path.join(work, 'android-extra', 'res', 'values')
    os.makedirs(res, exist_ok=True)
    open(os.path.join(res, 'values.xml'), 'w').write('<resources>\n' + '\n'.join(values) + '\n</resources>\n')
    open(os.path.join(res, 'public.xml'), 'w').write('<resources>\n' + '\n'.join(public) + '\n</resources>\n')
    manifest = os.path.join(work, 'android-extra', 'AndroidManifest.xml')
    open(manifest, 'w').write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    run(['aapt', 'package', '-f', '-x', '-M', manifest, '-S', os.path.dirname(res), '-F', apk])
    return apk


def aapt(target, unpacked, android_all):
    work = os.path.join(target, 'aapt')
    os.makedirs(work, exist_ok=True)
    extra = android_extra(work, android_all)
    res_dirs, packages = [], []
    fixed = os.path.join(work, 'res')
    if os.path.isdir(fixed):
        shutil.rmtree(fixed)
    for lib in sorted(os.listdir(unpacked)):
        res = os.path.join(unpacked, lib, 'res')
        manifest = os.path.join(unpacked, lib, 'AndroidManifest.xml')
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
        fix_res(res, os.path.join(fixed, lib))
        res_dirs.append(os.path.join(fixed, lib))
        packages.append(package)
    own = os.path.join(ROOT, 'src/main/res')
    packages += [p.strip() for p in open(os.path.join(ROOT, 'build/r-packages.txt')) if p.strip() and not p.startswith('#')]
    gen = os.path.join(target, 'generated-sources', 'r')
    if os.path.isdir(gen):
        shutil.rmtree(gen)
    os.makedirs(gen)
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'), '-I', extra, '-I', FRAMEWORK,
           '-J', gen, '-F', apk, '--extra-packages', ':'.join(sorted(set(packages)))]
    for d in ([own] if os.path.isdir(own) else []) + res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    run(cmd)
    return gen, apk


def prepare(target, unpacked, android_all):
    src = os.path.join(target, 'src')
    copy_sources(src, excluded())
    gen, apk = aapt(target, unpacked, android_all)
    for folder, _, files in os.walk(gen):
        for f in files:
            dest = os.path.join(src, os.path.relpath(os.path.join(folder, f), gen))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copyfile(os.path.join(folder, f), dest)
    config = os.path.join(target, 'test-config', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={os.path.join(ROOT, "src/main/AndroidManifest.xml")}\n'
                f'android_resource_apk={apk}\nandroid_custom_package=com.ixlevia.telmelix\n')


def native(out, jdk):
    """The program's native libraries (NDKBridge's psndk, PMLib's pmlib), built for the host that runs
    the build: gcc with no arch flags, JNI headers of the JDK; the tests load them from out."""
    os.makedirs(out, exist_ok=True)
    for source in sorted(glob.glob(os.path.join(ROOT, 'src/main/jni', '*.c'))):
        name = os.path.splitext(os.path.basename(source))[0]
        run(['gcc', '-shared', '-fPIC', '-O2', '-I', os.path.join(jdk, 'include'), '-I', os.path.join(jdk, 'include', 'linux'),
             '-o', os.path.join(out, f'lib{name}.so'), source, '-lm'])


def kotlin_compiler(repo, version):
    jars = [f'org/jetbrains/kotlin/kotlin-compiler-embeddable/{version}/kotlin-compiler-embeddable-{version}.jar',
            f'org/jetbrains/kotlin/kotlin-stdlib/{version}/kotlin-stdlib-{version}.jar',
            f'org/jetbrains/kotlin/kotlin-script-runtime/{version}/kotlin-script-runtime-{version}.jar',
            'org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar',
            f'org/jetbrains/kotlin/kotlin-daemon-embeddable/{version}/kotlin-daemon-embeddable-{version}.jar',
            'org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar',
            'org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar',
            'org/jetbrains/annotations/13.0/annotations-13.0.jar']
    return ['java', '-Xmx10g', '-Xss16m', '-cp', ':'.join(os.path.join(repo, j) for j in jars),
            'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler']


def errors_by_file(output, into, cwd):
    """Gathers the 'path:line[:col]: error: ...' lines of kotlinc and javac under their file."""
    for line in output.splitlines():
        m = re.match(r'^(\S+\.(?:kt|java)):(\d+):(?:\d+:)? error: ', line)
        if m:
            into.setdefault(os.path.normpath(os.path.join(cwd, m.group(1))), []).append(line)
        elif re.match(r'^(error|exception): ', line):
            into.setdefault('(no file)', []).append(line)
    return into


def compile_tree(src, out, classpath, repo, version, language=None):
    """Compiles the Kotlin then the Java files under src; returns {file: [errors]} and whether each pass passed."""
    kt, java = [], []
    for folder, _, files in os.walk(src):
        for f in files:
            (kt if f.endswith('.kt') else java if f.endswith('.java') else []).append(os.path.join(folder, f))
    errors = {}
    kout, jout = os.path.join(out, 'kotlin'), os.path.join(out, 'java')
    for d in (kout, jout):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    plugin = os.path.join(repo, f'org/jetbrains/kotlin/kotlin-parcelize-compiler/{version}/kotlin-parcelize-compiler-{version}.jar')
    args = os.path.join(out, 'kotlin.args')
    with open(args, 'w') as f:
        f.write('\n'.join(['-d', kout, '-cp', classpath, '-jvm-target', '17', '-no-stdlib', '-no-reflect', '-nowarn',
                           '-Xnullability-annotations=@android.annotation:ignore', f'-Xplugin={plugin}']
                          + (['-language-version', language] if language else []) + kt + [src]))
    r = subprocess.run(kotlin_compiler(repo, version) + ['@' + args], capture_output=True, text=True, cwd=out)
    open(os.path.join(out, 'kotlin.log'), 'w').write(r.stdout + r.stderr)
    errors_by_file(r.stdout + r.stderr, errors, out)
    kotlin_ok = r.returncode == 0
    with open(os.path.join(out, 'javac.args'), 'w') as f:
        f.write('\n'.join(['-d', jout, '-cp', classpath + ':' + kout, '-proc:none', '-nowarn', '-encoding', 'UTF-8',
                           '-Xmaxerrs', '1000000', '-XDshould-stop.ifError=FLOW', '--release', '17'] + java))
    r = subprocess.run(['javac', '@' + os.path.join(out, 'javac.args')], capture_output=True, text=True, cwd=out)
    open(os.path.join(out, 'javac.log'), 'w').write(r.stdout + r.stderr)
    errors_by_file(r.stdout + r.stderr, errors, out)
    return errors, kotlin_ok, r.returncode == 0


def fullcompile(target, repo, version):
    src = os.path.join(target, 'full-src')
    copy_sources(src, set())
    gen = os.path.join(target, 'generated-sources', 'r')
    for folder, _, files in os.walk(gen):
        for f in files:
            dest = os.path.join(src, os.path.relpath(os.path.join(folder, f), gen))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copyfile(os.path.join(folder, f), dest)
    # the classes that the build made stand in for files that fail only for want of others
    classpath = open(os.path.join(target, 'classpath.txt')).read().strip() + ':' + os.path.join(target, 'classes')
    # K2 can stop on trees full of errors; 1.9 still lists them.
    errors, _, _ = compile_tree(src, os.path.join(target, 'full-compile'), classpath, repo, version, '1.9')
    report = os.path.join(target, 'full-compile-report.txt')
    total = sum(len(v) for v in errors.values())
    with open(report, 'w') as f:
        f.write(f'{total} errors in {len(errors)} files\n\n')
        for path in sorted(errors):
            rel = os.path.relpath(path, src)
            rel = next((os.path.join(b, rel) for b in ('src/main/java', 'stubs') if os.path.exists(os.path.join(ROOT, b, rel))), rel)
            f.write(f'== {rel} ({len(errors[path])})\n')
            for line in errors[path]:
                f.write('  ' + re.sub(r'^\S*' + re.escape(src) + '/', '', line) + '\n')
    print(f'{total} errors in {len(errors)} files: {report}')


if __name__ == '__main__':
    step = sys.argv[1]
    if step == 'libs':
        libs(*sys.argv[2:5])
    elif step == 'prepare':
        prepare(*sys.argv[2:5])
    elif step == 'fullcompile':
        fullcompile(*sys.argv[2:5])
    elif step == 'native':
        native(*sys.argv[2:4])
    else:
        sys.exit(f'unknown step {step}')
