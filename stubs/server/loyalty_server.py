#!/usr/bin/env python3
"""Stand-in for the app's loyalty backend, which can't be had here (see shared/SERVER.md).

It serves the requests of the app (GET /<RequestName>?<named params>, POST with a JSON body) and the
files under files/ (GET /files/<name>) from the state loaded from data.json; every write lives as
long as the process. Usage: loyalty_server.py [--port 0|8099] [--session-seconds 1800]; it binds
127.0.0.1 only and prints the port it listens on as its first line.
"""
import argparse, hashlib, json, math, mimetypes, os, secrets, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
    S = json.load(f)
SESSION = {'open': False, 'last': 0.0}
LOCK = threading.Lock()
ARGS = None


def reply(message=None, code='200', **root):
    root['envelope'] = {'status': {'statusCode': code}}
    if message is not None:
        root['message'] = message
    return {'root': root}


def failed(error, code='404', **message):
    return reply(dict(message, error=error), code)


def customer(token):
    return next((c for c in S['customers'] if token and c['token'] == token), None)


def by_email(email):
    return next((c for c in S['customers'] if email and c.get('eMailAddress', '').lower() == email.strip().lower()), None)


def digits(s):
    return ''.join(ch for ch in str(s) if ch.isdigit())


def by_phone(value):
    """The Digits session's phone number (any formatting) or a Digits token sent at enrollment."""
    return next((c for c in S['customers'] if value and (digits(c.get('MobileNumber', '')) == digits(value) != '' or
                 any(t['tokenType'] == 'Digits' and t['token'] == value for t in c['tokens']))), None)


def by_facebook(fb_id):
    return next((c for c in S['customers'] if fb_id and any(t['tokenType'] == 'Facebook' and t['token'] == fb_id for t in c['tokens'])), None)


INTERNAL = ('token', 'password', 'active', 'tokens', 'programs', 'statements', 'purchases', 'pushToken')


def record(c):
    """The customer record: the registration property names (Address_ form) plus ID."""
    return {k: v for k, v in c.items() if k not in INTERNAL}


def balance(c):
    return sum(int(s['points']) for s in c['statements'])


def programs(c):
    points, out = balance(c), []
    for p in c['programs']:
        nxt = min((b for b in S['benefits'] if b['points'] > points), key=lambda b: b['points'], default=None)
        out.append(dict(p, pointsBalance=points,
                        nextBenefitPerc=str(points * 100 // nxt['points']) if nxt else '100',
                        nextBenefitPoints=nxt['points'] - points if nxt else 0,
                        nextBenefitMessage='%d points to: %s' % (nxt['points'] - points, nxt['title']) if nxt else 'Every reward is yours'))
    return out


def login_reply(c):
    if not c['active']:
        return reply({'errorcode': 2, 'error': 'Your account is not active yet: open the link of the activation mail.'})
    return reply({'Result': 'success', 'token': c['token'], 'name': c['Name'], 'surname': c['Surname'], 'cardCode': c['CardCode'],
                  'emailAddress': c['eMailAddress'], 'programs': programs(c), 'statements': c['statements'],
                  'authenticationTokens': [{'token': t['token'], 'tokenType': t['tokenType']} for t in c['tokens']]})


def absolute(h, path):
    """Links the app opens as they are (not prefixed with its endpoint) point back at this server."""
    return 'http://%s%s' % (h.headers.get('Host') or '127.0.0.1:%d' % h.server.server_address[1], path) if path.startswith('/') else path


def haversine(lat1, lng1, lat2, lng2):
    p1, p2, dp, dl = map(math.radians, (lat1, lat2, lat2 - lat1, lng2 - lng1))
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(a))


STORE_KEYS = ('storeToken', 'code', 'description', 'address', 'city', 'province', 'content', 'lat', 'lng', 'open')
PAGE_KEYS = ('pageToken', 'title', 'text', 'attachments')


def store_json(s, c, distance=0, detail=False):
    d = dict(s) if detail else {k: s[k] for k in STORE_KEYS}
    d.update(distance=int(distance), favorite=bool(c) and c.get('FavoriteStore') == s['code'])
    return d


# ---- request handlers: (query, body, http handler) -> reply ----

def exec_login(q, b, h):
    acc = S['service']
    if (q.get('username'), q.get('password'), q.get('environment')) != (acc['username'], acc['password'], acc['environment']):
        return reply(code='401', login={'statusCode': '401', 'error': 'Wrong service account'})
    SESSION['open'] = True
    return reply(login=dict(acc['login'], statusCode='200'))


def get_setup(q, b, h):
    if q.get('app') != 'Loyalty' or q.get('setup') != S['setupName']:
        return failed('Unknown setup %s' % q.get('setup'), keepCache=True)
    c = customer(q.get('token'))
    validity = ({'Result': 'success', 'error': ''} if c and c['active'] else
                {'Result': 'fail', 'error': 'Your session is no longer valid: please log in again.'})
    # The app caches the whole reply and reads customerValidity from that cache, so the hash
    # covers both: a cache is kept only when it holds exactly what this reply would hold.
    digest = hashlib.sha1(json.dumps([S['setup'], validity], sort_keys=True).encode()).hexdigest()
    return reply({'hash': digest, 'keepCache': q.get('hash') == digest, 'customerValidity': validity, 'setup': S['setup']})


def pages(kind, content_token=''):
    return [p for p in S['pages'] if p['type'] == kind and (not content_token or p['contentToken'] == content_token)]


def get_contents(q, b, h):
    if q.get('type') not in ('MainPage', 'News', 'Promotion', 'CustomPages'):
        return failed('Unknown content type')
    return reply({'pages': [{k: p[k] for k in PAGE_KEYS} for p in pages(q['type'], q.get('contentToken'))]})


def get_page(q, b, h):
    p = next((p for p in S['pages'] if p['pageToken'] == q.get('pageToken')), None)
    return reply({k: p[k] for k in PAGE_KEYS}) if p else reply(code='404')


COUNTS = {
    'CouponsList': lambda c, t: len([x for x in S['coupons'] if x['owner'] == c['ID']]),
    'GiftList': lambda c, t: len([x for x in S['giftcards'] if x['owner'] == c['ID']]),
    'BenefitsList': lambda c, t: len([x for x in S['benefits'] if x['points'] <= balance(c)]),
    'NewsList': lambda c, t: len(pages('News', t['value'])),
    'PromotionsList': lambda c, t: len(pages('Promotion', t['value'])),
    'CustomPages': lambda c, t: len(pages('CustomPages', t['value'])),
}
LINK_TILES = ('View', 'WebView', 'PDFView')


def refresh_tile(q, b, h):
    c = customer(q.get('token'))
    if not c:
        return failed('Unknown customer')
    tiles = []
    for t in S['setup']['tiles']:
        t = dict(t, numberOfItems=str(COUNTS[t['commandType']](c, t)) if t['commandType'] in COUNTS else t['numberOfItems'])
        tiles.append(dict(t, value=absolute(h, t['value'])) if t['commandType'] in LINK_TILES else t)
    return reply({'showSlider': S['setup']['showSlider'], 'sliderTiles': S['setup']['sliderTiles'], 'tiles': tiles})


def customer_login(q, b, h):
    c = by_email(b.get('userId'))
    if not c or not c['password'] or c['password'] != b.get('password'):
        return reply({'errorcode': 1, 'error': 'Wrong e-mail or password.'})
    return login_reply(c)


def customer_login_by_token(q, b, h):
    c = by_facebook(b.get('token'))
    if not c or not b.get('confirmationToken'):
        return reply({'errorcode': 3, 'error': 'No account is linked to this Facebook profile: register first.'})
    return login_reply(c)


def registration_properties():
    return [p for section in S['setup']['registration'] for p in section['properties']]


def ean13(first12):
    total = sum(int(ch) * (3 if i % 2 else 1) for i, ch in enumerate(first12))
    return first12 + str((10 - total % 10) % 10)


def validate_enrollment(q, b, h):
    c = None
    if b.get('id'):
        c = next((x for x in S['customers'] if b['id'] in (x['ID'], x['token'])), None)
        if not c:
            return reply({'status': 'fail', 'detail': [{'ref': 'id', 'info': 'unknown customer'}]})
    fields = {k.replace('Address.', 'Address_'): v for k, v in b.items() if k not in ('id', 'tokens', 'Password', 'PasswordConfirmation')}
    merged = dict(record(c) if c else {}, **fields)
    detail = [{'ref': p['name'], 'info': 'mandatory field'} for p in registration_properties()
              if p['mandatory'] and str(merged.get(p['name'].replace('Address.', 'Address_'), '')).strip() == '']
    if not b.get('Password') and not (c and c['password']):
        detail.append({'ref': 'Password', 'info': 'mandatory field'})
    if 'PasswordConfirmation' in b and b['PasswordConfirmation'] != b.get('Password'):
        detail.append({'ref': 'PasswordConfirmation', 'info': 'the two passwords differ'})
    other = by_email(merged.get('eMailAddress'))
    if other and other is not c:
        detail.append({'ref': 'eMailAddress', 'info': 'already registered'})
    if detail:
        return reply({'status': 'fail', 'detail': detail})
    if not c:
        n = len(S['customers']) + 1001
        c = {'ID': 'C%d' % n, 'CardCode': ean13('80012345%04d' % n), 'token': secrets.token_hex(16), 'password': '', 'active': True,
             'tokens': [], 'programs': [{'programCode': 'KING'}], 'statements': [], 'purchases': [], 'pushToken': ''}
        S['customers'].append(c)
    c.update(fields)
    if b.get('Password'):
        c['password'], c['active'] = b['Password'], True
    for t in b.get('tokens') or []:
        if not any(x['token'] == t.get('token') for x in c['tokens']):
            c['tokens'].append({'token': t.get('token', ''), 'tokenType': t.get('tokenType', ''), 'expiration': t.get('expiration', '')})
    return reply({'status': 'success', 'ID': c['ID']})


def check_existing_customer(q, b, h):
    key, value = q.get('key'), q.get('value', '')
    same = {'CardCode': lambda c: c['CardCode'] == value.strip(), 'eMailAddress': lambda c: c is by_email(value),
            'MobileNumber': lambda c: c is by_phone(value)}.get(key)
    if same and any(c['Name'].lower() == q.get('name', '').strip().lower() and
                    c['Surname'].lower() == q.get('surname', '').strip().lower() and same(c) for c in S['customers']):
        return reply({'Result': 'success'})
    return reply({'Result': 'fail', 'error': 'No card holder with these data.'})


def customer_data_by(find, result_key='Result'):
    def handler(q, b, h):
        c = find(q)
        if not c:
            return reply({result_key: '', 'error': 'No card holder with these data.', 'record': {}})
        return reply({result_key: 'success', 'record': record(c)})
    return handler


def get_enrollment_data(q, b, h):
    c = customer(q.get('token'))
    return reply(record(c)) if c else reply(code='404')


def get_state_province(q, b, h):
    return reply({'records': S['provinces'].get(q.get('country', '').upper(), [])})


def optional_customer(q):
    """Store lists are asked for before login too (registration): an empty token is no customer."""
    c = customer(q.get('token'))
    return c, bool(q.get('token')) and not c


def get_proximity_stores(q, b, h):
    c, unknown = optional_customer(q)
    if unknown:
        return failed('Unknown customer')
    try:
        lat, lng, radius = float(q['lat']), float(q['lng']), float(q['radius'])
    except (KeyError, ValueError):
        return failed('lat, lng and radius must be numbers', '400')
    near = sorted((haversine(lat, lng, s['lat'], s['lng']), i, s) for i, s in enumerate(S['stores']))
    return reply({'stores': [store_json(s, c, d) for d, i, s in near if d <= radius]})


def get_store_details(q, b, h):
    c, unknown = optional_customer(q)
    s = next((s for s in S['stores'] if s['storeToken'] == q.get('storeToken')), None)
    if unknown or not s:
        return failed('Unknown customer' if unknown else 'Unknown store')
    return reply(store_json(s, c, detail=True))


def change_favorite_store(q, b, h):
    c = customer(q.get('token'))
    s = next((s for s in S['stores'] if s['storeToken'] == q.get('storeToken')), None)
    if not c or not s:
        return reply({'Result': 'fail', 'error': 'Unknown customer' if not c else 'Unknown store'})
    c['FavoriteStore'] = s['code']
    return reply({'Result': 'success'})


def owned(kind, c, code=''):
    return [x for x in S[kind] if x['owner'] == c['ID'] and (not code or x['code'] == code)]


def public(item, *hidden):
    return {k: v for k, v in item.items() if k not in ('owner',) + hidden}


def get_coupons(q, b, h):
    c = customer(q.get('token'))
    return reply({'coupons': [public(x) for x in owned('coupons', c)]}) if c else failed('Unknown customer')


def bind(kind, what):
    def handler(q, b, h):
        c = customer(q.get('token'))
        item = next((x for x in S[kind] if x['code'].lower() == q.get('code', '').strip().lower()), None)
        if not c or not item or item['owner'] not in ('', c['ID']):
            return reply({'status': 'fail', 'error': 'Unknown customer' if not c else 'This %s code is not valid.' % what})
        if item['owner'] == c['ID']:
            return reply({'status': 'fail', 'error': 'This %s is already yours.' % what})
        item['owner'] = c['ID']
        return reply({'status': 'success'})
    return handler


def gift_json(g):
    return dict(public(g, 'transactions'), balance=sum(t['giftamount'] for t in g['transactions']))


def get_gift_balance(q, b, h):
    c = customer(q.get('token'))
    if not c:
        return reply({'error': 'Unknown customer'})
    return reply({'giftcards': [gift_json(g) for g in owned('giftcards', c, q.get('code'))]})


def get_gift_statements(q, b, h):
    c = customer(q.get('token'))
    cards = owned('giftcards', c, q.get('code') or '-') if c else []
    return reply({'transactions': cards[0]['transactions']}) if cards else failed('Unknown gift card')


def refresh_points(q, b, h):
    c = customer(q.get('token'))
    return reply({'Result': 'success', 'programs': programs(c)}) if c else reply({'Result': 'fail', 'error': 'Unknown customer'})


def get_account_statement(q, b, h):
    c = customer(q.get('token'))
    return reply({'statements': c['statements']}) if c else failed('Unknown customer')


def get_benefits(q, b, h):
    c = customer(q.get('token'))
    return reply({'benefits': [dict(x, webUrl=absolute(h, x['webUrl'])) for x in S['benefits']]}) if c else failed('Unknown customer')


def get_product_statement(q, b, h):
    c = customer(q.get('token'))
    if not c:
        return failed('Unknown customer')
    return reply({'statements': [dict(p, **{k: absolute(h, p[k]) for k in ('productDetails', 'productRecipe', 'image')}) for p in c['purchases']]})


def get_friends(q, b, h):
    c = customer(q.get('token'))
    fb = next((t['token'] for t in c['tokens'] if t['tokenType'] == 'Facebook'), None) if c else None
    if not fb or fb not in S['facebook']:
        return failed('Unknown customer' if not c else 'Your Facebook profile is not linked: log in with Facebook.', status='fail')
    friends = [(f, by_facebook(f)) for f in S['facebook'][fb]['friends']]
    return reply({'status': 'OK', 'friends': [{'facebookid': f, 'name': S['facebook'][f]['name'], 'points': balance(x)}
                                              for f, x in friends if x]})


def add_token(q, b, h):
    c = customer(b.get('token'))
    owner = by_facebook(b.get('authToken')) if b.get('tokenType') == 'Facebook' else None
    if not c or not b.get('authToken') or (owner and owner is not c):
        return reply({'Result': 'fail', 'error': 'Unknown customer' if not c else 'This profile is linked to another account.'})
    if not owner:
        c['tokens'].append({'token': b['authToken'], 'tokenType': b.get('tokenType', ''), 'expiration': b.get('expiration', '')})
    return reply({'Result': 'success'})


def scan_barcode(q, b, h):
    c = customer(q.get('token'))
    p = next((p for p in S['pages'] if q.get('barcode') and p.get('barcode') == q['barcode'].strip()), None)
    if not c or not p:
        return reply({'status': 'fail', 'error': 'Unknown customer' if not c else 'This barcode is not one of ours.', 'Page': ''})
    return reply({'status': 'success', 'Page': p['pageToken']})


def send_password_reset(q, b, h):
    c = by_email(q.get('email'))
    if not c:
        return reply({'Result': 'fail', 'error': 'No account with this e-mail.'})
    token = secrets.token_hex(8)
    S['resetTokens'][token] = c['ID']
    # the reset mail is not sent here: its link goes to stderr instead
    print('reset mail to %s: touchwaking://ResetPassword?token=%s' % (c['eMailAddress'], token), file=sys.stderr, flush=True)
    return reply({'Result': 'success'})


def resend_activation_mail(q, b, h):
    c = by_email(q.get('email'))
    if not c or c['active']:
        return reply({'Result': 'fail', 'error': 'This account is already active.' if c else 'No account with this e-mail.'})
    return reply({'Result': 'success'})


def sms_reset_password(q, b, h):
    c = by_phone(b.get('twitterId'))
    if not c or not b.get('password'):
        return reply({'Result': 'fail', 'error': 'No account with this phone number.' if not c else 'Empty password.'})
    c['password'] = b['password']
    return reply({'Result': 'success'})


def mail_password_reset(q, b, h):
    owner = S['resetTokens'].get(b.get('token'))
    if not owner or not b.get('password'):
        return reply({'Result': 'fail', 'error': 'This link is no longer valid.' if not owner else 'Empty password.'})
    del S['resetTokens'][b['token']]
    next(c for c in S['customers'] if c['ID'] == owner)['password'] = b['password']
    return reply({'Result': 'success'})


def add_observation(q, b, h):
    c = customer(q.get('token'))
    if not c:
        return reply({'Result': 'fail', 'error': 'Unknown customer'})
    S['observations'].append({'customer': c['ID'], 'name': q.get('name', ''), 'value': q.get('value', ''), 'time': int(time.time())})
    return reply({'Result': 'success'})


def register_notification_token(q, b, h):
    c = customer(q.get('token'))
    if not c:
        return reply({'Result': 'fail', 'error': 'Unknown customer'})
    c['pushToken'] = q.get('pushToken', '')
    return reply({'Result': 'success'})


def push_notification_read(q, b, h):
    c = customer(q.get('token'))
    if not c or not q.get('notificationToken'):
        return reply({'Result': 'fail', 'error': 'Unknown customer' if not c else 'Missing notification'})
    S['notificationsRead'].append({'customer': c['ID'], 'notificationToken': q['notificationToken']})
    return reply({'Result': 'success'})


HANDLERS = {
    'EXECLOGIN': exec_login,
    'LoyaltyApp_GetSetup': get_setup,
    'LoyaltyApp_GetContents': get_contents,
    'LoyaltyApp_Getpage': get_page,
    'LoyaltyApp_RefreshTile': refresh_tile,
    'LoyaltyApp_CustomerLogin': customer_login,
    'LoyaltyApp_CustomerLoginByToken': customer_login_by_token,
    'LoyaltyApp_ValidateEnrollment': validate_enrollment,
    'LoyaltyApp_CheckEnrollmentExistingCustomer': check_existing_customer,
    'LoyaltyApp_GetCustomerDataByCardCode': customer_data_by(lambda q: next((c for c in S['customers'] if c['CardCode'] == q.get('cardCode', '').strip()), None)),
    'LoyaltyApp_GetCustomerDataByMail': customer_data_by(lambda q: by_email(q.get('email'))),
    'LoyaltyApp_GetCustomerDataByFabric': customer_data_by(lambda q: by_phone(q.get('phone')), 'result'),
    'LoyaltyApp_GetEnrollmentData': get_enrollment_data,
    'LoyaltyApp_GetStateprovince': get_state_province,
    'LoyaltyApp_GetProximityStores': get_proximity_stores,
    'LoyaltyApp_GetStoreDetails': get_store_details,
    'LoyaltyApp_ChangeFavoriteStore': change_favorite_store,
    'LoyaltyApp_GetCoupons': get_coupons,
    'LoyaltyApp_BindCoupon': bind('coupons', 'coupon'),
    'LoyaltyApp_GetGiftBalance': get_gift_balance,
    'LoyaltyApp_GetGiftAccountStatements': get_gift_statements,
    'LoyaltyApp_BindGift': bind('giftcards', 'gift card'),
    'LoyaltyApp_RefreshPoints': refresh_points,
    'LoyaltyApp_GetAccountStatement': get_account_statement,
    'LoyaltyApp_GetBenefits': get_benefits,
    'LoyaltyApp_GetAccountProductStatement': get_product_statement,
    'LoyaltyApp_GetFriends': get_friends,
    'LoyaltyApp_CustomerAddToken': add_token,
    'LoyaltyApp_Scanbarcode': scan_barcode,
    'LoyaltyApp_SendPasswordReset': send_password_reset,
    'LoyaltyApp_ResendActivationMailByEmail': resend_activation_mail,
    'LoyaltyApp_ResetPassword': sms_reset_password,
    'LoyaltyApp_MailPasswordReset': mail_password_reset,
    'LoyaltyApp_AddObservation': add_observation,
    'LoyaltyApp_CustomerRegisterNotificationToken': register_notification_token,
    'LoyaltyApp_PushNotificationRead': push_notification_read,
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer(None)

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        try:
            body = json.loads(raw or b'{}')
        except ValueError:
            body = None
        self.answer(body if isinstance(body, dict) else 'bad')

    def answer(self, body):
        url = urlsplit(self.path)
        name = url.path.strip('/')
        if name.startswith('files/'):
            return self.serve_file(os.path.basename(name))
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        handler = HANDLERS.get(name)
        with LOCK:
            now = time.time()
            if SESSION['open'] and now - SESSION['last'] > ARGS.session_seconds:
                SESSION['open'] = False
            if not handler:
                status, data = 404, failed('Unknown request %s' % name)
            elif body == 'bad':
                status, data = 200, failed('The body is not a JSON object', '400')
            elif name != 'EXECLOGIN' and not SESSION['open']:
                status, data = 200, reply(code='440')
            else:
                SESSION['last'] = now
                status, data = 200, handler(query, body or {}, self)
        self.send(status, json.dumps(data).encode(), 'application/json; charset=utf-8')

    def serve_file(self, name):
        path = os.path.join(HERE, 'files', name)
        if not name or not os.path.isfile(path):
            return self.send(404, b'not found', 'text/plain')
        with open(path, 'rb') as f:
            self.send(200, f.read(), mimetypes.guess_type(name)[0] or 'application/octet-stream')

    def send(self, status, data, kind):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass  # tests read only the port line; a full stderr pipe must never block the server


def main():
    global ARGS
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--port', type=int, default=8099)
    parser.add_argument('--session-seconds', type=float, default=1800)
    ARGS = parser.parse_args()
    server = ThreadingHTTPServer(('127.0.0.1', ARGS.port), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
