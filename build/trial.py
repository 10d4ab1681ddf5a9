"""Trial compile of the program's start closure: the build's files plus every out-of-build file that the start
(AppCore, PSApplication, MainActivity, the start screen) reaches through imports and same-package names.
Those files form one knot (they import AppCore and AppCore needs them back), so they can only enter the build
together; this shows how far each part is from that. Run after `mvn -B verify` (it uses the R and classes made there):

    python3 build/trial.py [tree]   ->  <tree>/app/target/trial/report.txt (errors by part, then by file)
"""
import json, os, re, shutil, subprocess, sys, time
from collections import Counter

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import android as A

SEEDS = ['src/main/java/com/ixlevia/telmelix/core/AppCore.java', 'src/main/java/com/ixlevia/telmelix/core/PSApplication.java',
         'src/main/java/com/ixlevia/telmelix/visual/MainActivity.kt',
         'src/main/java/com/ixlevia/telmelix/visual/fragment/startscreen/StartScreenHomeFragment.kt']
PARTS = [('/binding/', 'bindings'), ('/bindings/', 'bindings'), ('viewbinding/', 'bindings'),
         ('com/ixlevia/telmelix/utils', 'utils'), ('com/ixlevia/telmelix/visual/components', 'components'),
         ('com/ixlevia/telmelix/visual/fragment/', 'fragments'), ('com/ixlevia/telmelix/visual/activities', 'screens-kt'),
         ('com/ixlevia/telmelix/visual/viewmodel', 'screens-kt'), ('com/ixlevia/telmelix/visual/scatterbrush', 'algorithm'),
         ('com/ixlevia/telmelix/algorithm', 'algorithm'), ('com/ixlevia/svgrender', 'algorithm'), ('com/ixlevia/pmlib', 'algorithm'),
         ('com/ixlevia/telmelix/visual', 'screens'), ('com/ixlevia/telmelix/main', 'main-collage'),
         ('com/ixlevia/telmelix/collage', 'main-collage'), ('com/ixlevia/belnebex', 'main-collage'), ('com/ixlevia/posters', 'posters'),
         ('com/ixlevia/clipstudio', 'posters'), ('com/ixlevia/videoeffects', 'posters'), ('com/ixlevia/telmelix/ads', 'ads'), ('ads/', 'ads')]
PARTS += [(f'com/ixlevia/{m}/', 'modules') for m in 'cliparts cloningstamp text2image pixabay multiselection colorsplash lib ai monitor'.split()]
PARTS += [(f'app/{a}/', 'ads') for a in 'ads admob banner rtb mraid mraid2 sas quanorel'.split()] + [('app/', 'app')]
PARTS += [(f'com/{a}/', 'ads') for a in 'nornera zalnenor melnoto tappx taltator zendelia soltebex smartadserver unity3d vungle smaato '
          'quanorel mopub ironsource facebook criteo appnexus applovin google'.split()] + [('com/ixlevia/telmelix/', 'core')]


def part(path):
    p = path.replace('src/main/java/', '')
    return next((n for pre, n in PARTS if (pre.startswith('/') and pre in '/' + p) or p.startswith(pre)), 'misc')


TOP_FUNCS = re.compile(r'^(?:\w+ )*fun (?:<[^>]*> )?(?:[\w.<>?, *]+\.)?(\w+)\(', re.M)


def closure(root, out_files, lib, copies=frozenset()):
    def source(imp):
        for base in ('src/main/java/', 'stubs/'):
            for ext in ('.java', '.kt'):
                if os.path.exists(os.path.join(root, base + imp.replace('.', '/') + ext)):
                    return base + imp.replace('.', '/') + ext
        parent = imp.rsplit('.', 1)[0] if '.' in imp else ''
        return source(parent) if parent and parent.split('.')[-1][:1].isupper() else None

    def top_level(imp):
        # an imported top-level Kotlin function or property: the file of its package that declares it
        folder, name = os.path.join(root, 'src/main/java', *imp.split('.')[:-1]), imp.split('.')[-1]
        for n in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            if n.endswith('.kt') and re.search(r'^(?:\w+ )*(?:fun|val|var) (?:<[^>]*> )?(?:[\w.<>?, *]+\.)?' + name + r'\b',
                                               open(os.path.join(folder, n), errors='ignore').read(), re.M):
                return os.path.relpath(os.path.join(folder, n), root)
        return None

    def deps(f):
        text, found = open(os.path.join(root, f), errors='ignore').read(), set()
        for m in re.finditer(r'^import\s+(?:static\s+)?([\w.]+)', text, re.M):
            imp = m.group(1)
            if imp.startswith(('android.', 'androidx.', 'java.', 'kotlin.', 'kotlinx.', 'javax.')):
                continue
            s = source(imp) or top_level(imp)
            if s is None and imp.replace('.', '/') not in lib and imp.rsplit('.', 1)[0].replace('.', '/') not in lib:
                found.add('MISSING ' + imp)
            elif s in out_files:
                found.add(s)
        folder = os.path.dirname(f)
        for name in os.listdir(os.path.join(root, folder)):
            p = os.path.join(folder, name)
            n = re.escape(name.rsplit('.', 1)[0])
            # a second copy stays out; a name imported from another package is that package's class
            if p != f and p in out_files and p not in copies and re.search(r'\b' + n + r'\b', text) \
                    and not re.search(r'^import\s+[\w.]+\.' + n + r'\b', text, re.M):
                found.add(p)
            # a top-level Kotlin function of the same package that this file calls
            elif p != f and p in out_files and name.endswith('.kt') and any(
                    re.search(r'\b' + t + r'\(', text) for t in TOP_FUNCS.findall(open(os.path.join(root, p), errors='ignore').read())):
                found.add(p)
        return found

    graph, missing, todo = {}, {}, list(SEEDS)
    while todo:
        f = todo.pop()
        if f in graph:
            continue
        graph[f] = set()
        for d in deps(f):
            if d.startswith('MISSING'):
                missing.setdefault(d[8:], set()).add(f)
            else:
                graph[f].add(d)
                todo.append(d)
    back, todo, rev = set(), [SEEDS[0]], {}
    for f, ds in graph.items():
        for d in ds:
            rev.setdefault(d, set()).add(f)
    while todo:
        f = todo.pop()
        if f not in back:
            back.add(f)
            todo.extend(rev.get(f, ()))
    return set(graph), set(graph) & back, missing


def java_against_stubs(out, errors, repo=os.path.expanduser('~/.m2/repository'), v='2.1.21'):
    """While Kotlin fails javac sees no Kotlin class; kapt's stubs (declarations only) stand in for them, so the Java
    files' own errors show at once. Errors inside the stubs are left out."""
    kapt = f'{repo}/org/jetbrains/kotlin/kotlin-annotation-processing-embeddable/{v}/kotlin-annotation-processing-embeddable-{v}.jar'
    if not os.path.exists(kapt):
        subprocess.run(['mvn', '-q', 'dependency:get', f'-Dartifact=org.jetbrains.kotlin:kotlin-annotation-processing-embeddable:{v}'])
    k = os.path.join(out, 'kapt')
    shutil.rmtree(k, ignore_errors=True)
    for d in ('stubs', 'incdata', 'classes', 'sources', 'out', 'jout'):
        os.makedirs(os.path.join(k, d))
    args = open(os.path.join(out, 'kotlin.args')).read().split('\n')
    args[args.index('-d') + 1] = os.path.join(k, 'out')
    for o in ('aptMode=stubs', f'stubs={k}/stubs', f'incrementalData={k}/incdata', f'classes={k}/classes', f'sources={k}/sources',
              'correctErrorTypes=true', f'apclasspath={k}/none.jar'):
        args += ['-P', 'plugin:org.jetbrains.kotlin.kapt3:' + o]
    open(os.path.join(k, 'kapt.args'), 'w').write('\n'.join(args + [f'-Xplugin={kapt}']))
    subprocess.run(A.kotlin_compiler(repo, v) + ['@' + os.path.join(k, 'kapt.args')], capture_output=True, cwd=out)
    stubs = [os.path.join(d, f) for d, _, fs in os.walk(os.path.join(k, 'stubs')) for f in fs if f.endswith('.java')]
    if not stubs:
        return errors
    args = open(os.path.join(out, 'javac.args')).read().split('\n')
    args[args.index('-d') + 1] = os.path.join(k, 'jout')
    open(os.path.join(k, 'javac.args'), 'w').write('\n'.join(args + stubs))
    r = subprocess.run(['javac', '@' + os.path.join(k, 'javac.args')], capture_output=True, text=True, cwd=out)
    open(os.path.join(out, 'javac.log'), 'w').write(r.stdout + r.stderr)
    java = A.errors_by_file(r.stdout + r.stderr, {}, out)
    kept = {p: e for p, e in errors.items() if not p.endswith('.java')}
    kept.update({p: e for p, e in java.items() if not p.startswith(k)})
    return kept


def main(root):
    target = os.path.join(root, 'app/target')
    out = os.path.join(target, 'trial')
    os.makedirs(out, exist_ok=True)
    cp = open(os.path.join(target, 'classpath.txt')).read().strip()
    lib = set()
    for jar in cp.split(':'):
        if jar.endswith('.jar'):
            import zipfile
            lib.update(n[:-6].split('$')[0] for n in zipfile.ZipFile(jar).namelist() if n.endswith('.class'))
    out_files = set(l.split('#')[0].strip() for l in open(os.path.join(root, 'out-of-build.txt')) if l.split('#')[0].strip())
    copies = set(l.split('#')[0].strip() for l in open(os.path.join(root, 'out-of-build.txt'))
                 if re.search(r'#.*(second copy|piece of|older copy)', l))
    files, knot, missing = closure(root, out_files, lib, copies)
    json.dump({'closure': sorted(files), 'scc': sorted(knot), 'missing': {k: sorted(v) for k, v in missing.items()},
               'part': {f: part(f) for f in files}}, open(os.path.join(out, 'closure.json'), 'w'), indent=0)
    src = os.path.join(out, 'src')
    shutil.rmtree(src, ignore_errors=True)
    A.ROOT = root
    A.copy_sources(src, out_files - files)
    gen = os.path.join(target, 'generated-sources/r')
    for folder, _, names in os.walk(gen):
        for n in names:
            dest = os.path.join(src, os.path.relpath(os.path.join(folder, n), gen))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copyfile(os.path.join(folder, n), dest)
    start = time.time()
    # K1 (language 1.9) lists every error of a tree this broken; the build's classes stand in for javac's Kotlin needs.
    errors, kotlin_ok, javac_ok = A.compile_tree(src, out, cp + ':' + os.path.join(target, 'classes'),
                                                 os.path.expanduser('~/.m2/repository'), '2.1.21', '1.9')
    if not kotlin_ok:
        errors = java_against_stubs(out, errors)
    by_part = {}
    for p, errs in errors.items():
        rel = os.path.relpath(p, src)
        o = next((os.path.join(b, rel) for b in ('src/main/java', 'stubs') if os.path.exists(os.path.join(root, b, rel))), rel)
        by_part.setdefault(part(o) if o in files else 'in-build', {})[o] = errs
    with open(os.path.join(out, 'report.txt'), 'w') as f:
        f.write(f'kotlin ok={kotlin_ok} javac ok={javac_ok} ({int(time.time() - start)} s); closure {len(files)} files, knot {len(knot)}\n')
        f.write('by part: ' + str(dict(Counter(part(x) for x in files))) + '\n')
        for name in sorted(by_part):
            f.write(f'\n#### part {name}: {sum(len(v) for v in by_part[name].values())} errors in {len(by_part[name])} files\n')
            for o in sorted(by_part[name]):
                f.write(f'== {o} ({len(by_part[name][o])})\n' + ''.join('  ' + e.replace(src + '/', '') + '\n' for e in by_part[name][o]))
    for name in sorted(by_part):
        print(name, sum(len(v) for v in by_part[name].values()), 'errors in', len(by_part[name]), 'files')
    print(os.path.join(out, 'report.txt'))


if __name__ == '__main__':
    main(os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), '..')))
