#!/usr/bin/env python3
"""Builds src/main/assets/wdgdb.db, the level database of the puzzle mode.

Usage: make_wdgdb.py [OUT.db] [EN=/usr/share/dict/american-english] [IT=...] [FR=...] [ES=...]
Word lists: Debian packages wamerican, witalian, wfrench, wspanish (apt-get install ...).
Per language: 200 levels each of EASY (9 letters), MEDIUM (16), HARD (25), from the word lists,
plus the category pages that LevelsActivity.livelliExtra* read, from the small lists below.
Deterministic: fixed seed, sorted input."""
import itertools, os, random, sqlite3, sys

SEED = 20240601
DICTS = {'EN': '/usr/share/dict/american-english', 'IT': '/usr/share/dict/italian',
         'FR': '/usr/share/dict/french', 'ES': '/usr/share/dict/spanish'}
# The letters PuzzleView counts as vowels / consonants (its hint purchases ignore any other).
VOWELS = 'AEIOUÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÒÓÔÕÖØÙÚÛÜ'
CONSONANTS = 'BCDFGHJKLMNPQRSTVWXYZÐÑ'
MODES = [(10, 'EASY', 9, 3, 6), (11, 'MEDIUM', 16, 3, 8), (12, 'HARD', 25, 3, 8)]  # id, name, cells, word lengths
# Vulgar words and slurs kept out of the levels: prefixes (some innocent words go too) and whole words.
BLOCK_PREFIX = tuple((
    'FUCK SHIT CUNT NIGG FAGG WHORE BITCH TWAT WANK RAPE RAPIS SLUT DYKE KIKE CLIT COCK DICK PISS PORN BOOB '
    'PENIS VAGIN JIZZ RETARD HOMOS NEGRO WETBACK DARKIE DARKY CRAP TITTIE TITTY SPICS CAZZ MINCHI PUTTAN '
    'STRONZ MERD FROCI COGLION FOTT TROI CULO CULI CULE FIGA SCOPA TETT CONNARD CONNASS CONNERI PUTE PUTAIN '
    'SALOP ENCUL BITE COUILL NIQU BAIS FOUTR PÉDÉ NÈGRE NÉGRO BRANL CHIER CHIOTT ENFOIR GOUIN PUTA PUTO '
    'MIERD COÑO CABRÓN CABRONA JODE JODI JODER POLLA MARICÓN MARICA COJON COJÓN VERGA CHINGA PENDEJ GILIPOLL '
    'FOLLA NALGA TETA').split())
BLOCK_WORDS = set('ASS ASSES ARSE CUM FAG FAGS SPIC GOOK GOOKS CHINK CHINKS JAP JAPS WOP WOPS DAGO DAGOS TIT TITS '
                  'HOMO CON CONS CONNE CONNES CUL TARÉ TARÉE PAJA PAJAS NAZI NAZIS'.split())
CATS = ['VIPS', 'CITIES', 'FOOD', 'BRANDS', 'ANIMALS', 'COUNTRIES', 'BOOKS', 'MOVIES', 'CLOTHING']  # IDCLASSE 1..9
LEVELS = 200
# Rows per category and length: enough for every page of LevelsActivity.livelliExtraEasy/Medium/Hard.
CAT_ROWS = {'VIPS': {9: 24, 16: 6}, 'CITIES': {9: 18}, 'FOOD': {9: 18}, 'BRANDS': {9: 18}, 'ANIMALS': {9: 18},
            'COUNTRIES': {9: 12}, 'BOOKS': {16: 6}, 'MOVIES': {9: 6, 16: 6}, 'CLOTHING': {9: 6}}
VIPS = ('BACH VERDI DANTE MOZART NEWTON DARWIN CHOPIN PICASSO MONET MANET RAVEL LISZT GOYA KANT HEGEL '
        'EINSTEIN EDISON TESLA CURIE FREUD ROSSINI PUCCINI VIVALDI BIZET DEBUSSY HAYDN MAHLER WAGNER BRAHMS '
        'DICKENS GANDHI')
CAT_WORDS = {
    'VIPS': {'EN': VIPS, 'IT': VIPS, 'FR': VIPS, 'ES': VIPS},
    'CITIES': {
        'EN': 'PARIS ROME LONDON MADRID BERLIN VIENNA OSLO LIMA CAIRO TOKYO DUBLIN LISBON PRAGUE ATHENS MOSCOW '
              'WARSAW SYDNEY BOSTON DALLAS MILAN NAPLES VENICE GENOA TURIN SEOUL DELHI MIAMI QUITO',
        'IT': 'PARIGI ROMA LONDRA MADRID BERLINO VIENNA OSLO LIMA CAIRO TOKYO DUBLINO LISBONA PRAGA ATENE MOSCA '
              'VARSAVIA MILANO NAPOLI VENEZIA GENOVA TORINO FIRENZE BOLOGNA PALERMO BARI PISA SIENA VERONA PADOVA',
        'FR': 'PARIS ROME LONDRES MADRID BERLIN VIENNE OSLO LIMA LYON NICE NANTES LILLE TOULOUSE BORDEAUX RENNES '
              'DIJON BREST LISBONNE PRAGUE ATHÈNES MOSCOU VARSOVIE MILAN NAPLES VENISE TOKYO GENÈVE METZ',
        'ES': 'PARÍS ROMA LONDRES MADRID BERLÍN VIENA OSLO LIMA SEVILLA TOLEDO BILBAO MÁLAGA MURCIA CÁDIZ '
              'VALENCIA GRANADA LEÓN BURGOS SORIA QUITO CARACAS LISBOA PRAGA ATENAS MOSCÚ MILÁN NÁPOLES TOKIO'},
    'FOOD': {
        'EN': 'BREAD CHEESE APPLE PEAR MILK RICE PASTA SOUP HONEY BUTTER EGG PIZZA SALAD STEAK BACON CAKE PLUM '
              'GRAPE LEMON MANGO OLIVE ONION BEAN MEAT FISH TART',
        'IT': 'PANE FORMAGGIO MELA PERA LATTE RISO PASTA ZUPPA MIELE BURRO UOVO PIZZA TORTA PESCE CARNE LIMONE '
              'OLIVA CIPOLLA UVA FICO PRUGNA FAGIOLI SALAME GELATO BISCOTTO',
        'FR': 'PAIN FROMAGE POMME POIRE LAIT RIZ PÂTES SOUPE MIEL BEURRE OEUF PIZZA SALADE TARTE VIANDE POISSON '
              'CITRON OLIVE OIGNON RAISIN FIGUE PRUNE GÂTEAU CRÊPE JAMBON',
        'ES': 'PAN QUESO MANZANA PERA LECHE ARROZ PASTA SOPA MIEL HUEVO PIZZA ENSALADA TARTA CARNE PESCADO '
              'LIMÓN OLIVA CEBOLLA UVA HIGO CIRUELA JAMÓN PAELLA TORTILLA'},
    'BRANDS': {
        'EN': 'LOGO LABEL BRAND STORE SHOP MARKET PRODUCT SLOGAN ADVERT MALL OUTLET COMPANY FIRM PRICE SALE '
              'RETAIL DESIGN EMBLEM MOTTO BADGE TAG',
        'IT': 'LOGO MARCA MARCHIO NEGOZIO PRODOTTO SLOGAN DITTA AZIENDA EMBLEMA ETICHETTA PREZZO SALDI VETRINA '
              'MERCATO BOTTEGA SPOT STEMMA MOTTO SIGLA SOCIETÀ MODA FIRMA MERCE LUSSO CASSA PACCO SPESA',
        'FR': 'LOGO MARQUE LABEL ENSEIGNE PRODUIT SLOGAN FIRME SOCIÉTÉ EMBLÈME PRIX SOLDES VITRINE MARCHÉ '
              'BOUTIQUE MAGASIN DEVISE SIGLE PUB MODE LUXE VENTE CAISSE COLIS ACHAT PROMO RAYON OFFRE',
        'ES': 'LOGO MARCA ETIQUETA TIENDA PRODUCTO ESLOGAN EMPRESA FIRMA EMBLEMA PRECIO REBAJAS VITRINA '
              'MERCADO SIGLA LEMA ANUNCIO COMERCIO MODA LUJO VENTA CAJA OFERTA COMPRA SELLO'},
    'ANIMALS': {
        'EN': 'CAT DOG HORSE COW PIG SHEEP GOAT LION TIGER BEAR WOLF FOX DEER MOUSE RAT DUCK HEN OWL EAGLE '
              'SHARK WHALE SNAKE FROG ZEBRA CAMEL MONKEY RABBIT DONKEY',
        'IT': 'GATTO CANE CAVALLO MUCCA MAIALE PECORA CAPRA LEONE TIGRE ORSO LUPO VOLPE CERVO TOPO ANATRA '
              'GALLINA GUFO AQUILA SQUALO BALENA SERPENTE RANA ZEBRA CAMMELLO SCIMMIA CONIGLIO ASINO',
        'FR': 'CHAT CHIEN CHEVAL VACHE COCHON MOUTON CHÈVRE LION TIGRE OURS LOUP RENARD CERF SOURIS RAT '
              'CANARD POULE HIBOU AIGLE REQUIN BALEINE SERPENT ZÈBRE CHAMEAU SINGE LAPIN ÂNE',
        'ES': 'GATO PERRO CABALLO VACA CERDO OVEJA CABRA LEÓN TIGRE OSO LOBO ZORRO CIERVO RATÓN RATA PATO '
              'GALLINA BÚHO ÁGUILA TIBURÓN BALLENA SERPIENTE RANA CEBRA CAMELLO MONO CONEJO BURRO'},
    'COUNTRIES': {
        'EN': 'ITALY FRANCE SPAIN CHINA JAPAN INDIA PERU CHILE CUBA IRAN IRAQ EGYPT KENYA GHANA MALI CHAD '
              'NEPAL OMAN YEMEN BRAZIL MEXICO CANADA GREECE NORWAY SWEDEN POLAND RUSSIA TURKEY',
        'IT': 'ITALIA FRANCIA SPAGNA CINA GIAPPONE INDIA PERÙ CILE CUBA IRAN IRAQ EGITTO KENYA GHANA MALI '
              'CIAD NEPAL OMAN YEMEN BRASILE MESSICO CANADA GRECIA NORVEGIA SVEZIA POLONIA RUSSIA TURCHIA',
        'FR': 'ITALIE FRANCE ESPAGNE CHINE JAPON INDE PÉROU CHILI CUBA IRAN IRAK ÉGYPTE KENYA GHANA MALI '
              'TCHAD NÉPAL OMAN YÉMEN BRÉSIL MEXIQUE CANADA GRÈCE NORVÈGE SUÈDE POLOGNE RUSSIE TURQUIE',
        'ES': 'ITALIA FRANCIA ESPAÑA CHINA JAPÓN INDIA PERÚ CHILE CUBA IRÁN IRAK EGIPTO KENIA GHANA MALÍ '
              'CHAD NEPAL OMÁN YEMEN BRASIL MÉXICO CANADÁ GRECIA NORUEGA SUECIA POLONIA RUSIA TURQUÍA'},
    'BOOKS': {
        'EN': 'NOVEL POEM SAGA FABLE MYTH PLOT HERO CHAPTER PAGE AUTHOR READER STORY TALE VERSE PROSE DIARY '
              'ATLAS INDEX COVER TITLE',
        'IT': 'ROMANZO POEMA SAGA FAVOLA MITO TRAMA EROE CAPITOLO PAGINA AUTORE LETTORE STORIA RACCONTO '
              'VERSO PROSA DIARIO ATLANTE INDICE COPERTINA TITOLO',
        'FR': 'ROMAN POÈME SAGA FABLE MYTHE INTRIGUE HÉROS CHAPITRE PAGE AUTEUR LECTEUR HISTOIRE CONTE VERS '
              'PROSE JOURNAL ATLAS INDEX TITRE',
        'ES': 'NOVELA POEMA SAGA FÁBULA MITO TRAMA HÉROE CAPÍTULO PÁGINA AUTOR LECTOR HISTORIA CUENTO VERSO '
              'PROSA DIARIO ATLAS ÍNDICE PORTADA TÍTULO'},
    'MOVIES': {
        'EN': 'FILM MOVIE ACTOR SCENE SCRIPT CAMERA CINEMA DRAMA COMEDY WESTERN HORROR SEQUEL TRAILER STUDIO '
              'REEL SCREEN TICKET STAR ROLE CAST PLOT',
        'IT': 'FILM ATTORE ATTRICE SCENA COPIONE CINEMA DRAMMA COMMEDIA WESTERN ORRORE SEQUEL TRAILER STUDIO '
              'REGISTA SCHERMO BIGLIETTO DIVA RUOLO CAST TRAMA CIAK',
        'FR': 'FILM ACTEUR ACTRICE SCÈNE SCÉNARIO CAMÉRA CINÉMA DRAME COMÉDIE WESTERN HORREUR SUITE STUDIO '
              'ÉCRAN BILLET STAR RÔLE TOURNAGE',
        'ES': 'PELÍCULA ACTOR ACTRIZ ESCENA GUION CÁMARA CINE DRAMA COMEDIA WESTERN TERROR ESTUDIO PANTALLA '
              'ENTRADA ESTRELLA PAPEL REPARTO TRAMA FILME SALA'},
    'CLOTHING': {
        'EN': 'SHIRT DRESS SKIRT COAT HAT SCARF GLOVE SOCK SHOE BOOT BELT TIE JEANS JACKET SWEATER VEST CAP '
              'ROBE GOWN',
        'IT': 'CAMICIA ABITO GONNA CAPPOTTO CAPPELLO SCIARPA GUANTO CALZA SCARPA STIVALE CINTURA CRAVATTA '
              'GIACCA MAGLIONE GILET BERRETTO VESTITO TUTA FRAC TOGA',
        'FR': 'CHEMISE ROBE JUPE MANTEAU CHAPEAU ÉCHARPE GANT CHAUSSETTE BOTTE CEINTURE CRAVATE VESTE PULL '
              'GILET BÉRET',
        'ES': 'CAMISA VESTIDO FALDA ABRIGO SOMBRERO BUFANDA GUANTE CALCETÍN ZAPATO BOTA CINTURÓN CORBATA '
              'CHAQUETA JERSEY CHALECO GORRA CAPA TOGA BATA BOINA MEDIA TRAJE MANTO'},
}


def letters_ok(word, lang):
    allowed = 'ABCDEFGHIJKLMNOPQRSTUVWXYZ' if lang == 'EN' else VOWELS + CONSONANTS
    return word != '' and all(c in allowed for c in word)


def read_words(path, lang, lo, hi):
    """Plain lower-case words of the list (no proper names, no apostrophes), upper-cased, by length."""
    by_len = {}
    with open(path, encoding='utf-8') as f:
        for line in f:
            w = line.strip()
            if not (w.isalpha() and w.islower() and lo <= len(w) <= hi):
                continue
            up = w.upper()
            if len(up) == len(w) and letters_ok(up, lang) and any(c in VOWELS for c in up) \
                    and up not in BLOCK_WORDS \
                    and not up.startswith(BLOCK_PREFIX):
                by_len.setdefault(len(up), set()).add(up)
    return {n: sorted(ws) for n, ws in by_len.items()}


def split_length(rnd, total, lo, hi, kmin, kmax):
    """Random word lengths in lo..hi adding up to total, kmin..kmax of them."""
    while True:
        parts = [rnd.randint(lo, hi) for _ in range(rnd.randint(kmin, kmax) - 1)]
        last = total - sum(parts)
        if lo <= last <= hi:
            return parts + [last]


def make_row(rnd, words, cells):
    """(FRASE, AIUTO, RANDOM): a few word starts are fixed tiles; RANDOM shuffles the free tiles."""
    sol = ''.join(words)
    assert len(sol) == cells, words
    starts = list(itertools.accumulate([0] + [len(w) for w in words[:-1]]))
    fixed = set(rnd.sample(starts, min(len(starts) - 1, {9: 1, 16: 2, 25: 3}[cells])))
    aiuto = ''.join(c if i in fixed else '_' for i, c in enumerate(sol))
    free = [i for i in range(cells) if i not in fixed]
    best = None
    for _ in range(50):
        perm = free[:]
        rnd.shuffle(perm)
        lay = list(sol)
        for i, j in zip(free, perm):
            lay[i] = sol[j]
        moved = sum(lay[i] != sol[i] for i in free)
        if best is None or moved > best[0]:
            best = (moved, ''.join(lay))
        if moved * 3 >= len(free) * 2:
            break
    assert best[0] > 0, words
    return '|'.join(words), aiuto, best[1]


def category_sets(rnd, words, cells, count):
    """count distinct sets of 1..4 category words with cells letters, spreading word use."""
    combos = [c for r in range(1, 5) for c in itertools.combinations(words, r)
              if sum(len(w) for w in c) == cells]
    rnd.shuffle(combos)
    picked, used = [], {}
    for cap in range(1, 50):
        for c in combos:
            if len(picked) == count:
                return picked
            if c not in picked and all(used.get(w, 0) < cap for w in c):
                picked.append(c)
                for w in c:
                    used[w] = used.get(w, 0) + 1
    raise SystemExit('not enough %d-letter sets: %r' % (cells, words))


def build(out, dicts):
    if os.path.exists(out):
        os.remove(out)
    db = sqlite3.connect(out)
    db.executescript('''
        PRAGMA user_version = 1;
        CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
        INSERT INTO android_metadata VALUES ('en_US');
        CREATE TABLE CLASSI (IDCLASSE INTEGER PRIMARY KEY, CLASSE TEXT NOT NULL);
        CREATE TABLE FRASI (ID INTEGER PRIMARY KEY, IDCLASSE INTEGER NOT NULL REFERENCES CLASSI(IDCLASSE),
            LINGUA TEXT NOT NULL, LIVELLI INTEGER NOT NULL, LUNGHEZZA INTEGER NOT NULL, FRASE TEXT NOT NULL,
            AIUTO TEXT NOT NULL, AIUTOFISSO TEXT NOT NULL, RANDOM TEXT NOT NULL,
            PARZIALE TEXT NOT NULL DEFAULT '', STATO INTEGER NOT NULL DEFAULT 0);
        CREATE INDEX FRASI_LOOKUP ON FRASI (LINGUA, IDCLASSE, LUNGHEZZA, LIVELLI);''')
    db.executemany('INSERT INTO CLASSI VALUES (?, ?)',
                   list(enumerate(CATS, 1)) + [(m[0], m[1]) for m in MODES])
    rows = []

    def add(idc, lang, liv, cells, rnd, words):
        frase, aiuto, layout = make_row(rnd, list(words), cells)
        rows.append((len(rows) + 1, idc, lang, liv, cells, frase, aiuto, aiuto, layout, '', 0))

    for lang in ('EN', 'IT', 'FR', 'ES'):
        rnd = random.Random('%d-%s' % (SEED, lang))
        pool = read_words(dicts[lang], lang, 3, 8)
        for n in pool:
            rnd.shuffle(pool[n])
        # The tutorial plays EASY levels 1-4: plain nouns (foods, animals) for those.
        tut = category_sets(rnd, (CAT_WORDS['FOOD'][lang] + ' ' + CAT_WORDS['ANIMALS'][lang]).split(), 9, 4)
        for liv, combo in enumerate(tut, 1):
            add(10, lang, liv, 9, rnd, rnd.sample(combo, len(combo)))
        for idc, _, cells, lo, hi in MODES:
            for liv in range(len(tut) + 1 if idc == 10 else 1, LEVELS + 1):
                parts = []
                while not parts or any(parts.count(n) > len(pool.get(n, ())) for n in parts):
                    parts = split_length(rnd, cells, lo, hi, *{9: (2, 3), 16: (3, 4), 25: (4, 6)}[cells])
                add(idc, lang, liv, cells, rnd, [pool[n].pop() for n in parts])
        for idc, cat in enumerate(CATS, 1):
            words = CAT_WORDS[cat][lang].split()
            assert all(letters_ok(w, lang) for w in words), (cat, lang)
            liv = 0
            for cells, count in sorted(CAT_ROWS[cat].items()):
                for combo in category_sets(rnd, words, cells, count):
                    combo = list(combo)
                    rnd.shuffle(combo)
                    liv += 1
                    add(idc, lang, liv, cells, rnd, combo)
    db.executemany('INSERT INTO FRASI VALUES (?,?,?,?,?,?,?,?,?,?,?)', rows)
    db.commit()
    db.execute('VACUUM')
    db.close()
    return len(rows)


if __name__ == '__main__':
    here = os.path.dirname(os.path.abspath(__file__))
    out = os.path.normpath(os.path.join(here, '..', 'main', 'assets', 'wdgdb.db'))
    dicts = dict(DICTS)
    for a in sys.argv[1:]:
        if '=' in a:
            k, v = a.split('=', 1)
            dicts[k.upper()] = v
        else:
            out = a
    print('%s: %d levels' % (out, build(out, dicts)))
