// Stand-in for the cab service's backend, used to run and test the driver app on this machine.
// One Node program: the app's HTTP JSON endpoints, its Socket.IO channels (socket.io 2, which
// speaks Engine.IO 3 like the app's socket.io-client 0.8.3), the Google Maps web calls the app
// makes (under /maps/api), plain PNG images for photos and static maps, and a small control
// surface (/control/...) for the other party's actions, since no passenger app exists here.
// Data comes from seed.json and lives in memory; every answer is computed from it and the request.
// Run: PORT=3000 node server.js   (listens on 127.0.0.1 only)
'use strict';
const http = require('http');
const crypto = require('crypto');
const zlib = require('zlib');
const fs = require('fs');
const path = require('path');

// Wire tokens. Each string-table constant (unnamed.CertificateHelper) travels as its own field name;
// the left side says what the client code reads or sends, so a rename on the Java side is one edit
// here. Where the client reads a reply straight into a bundle under a merged name (status "6" resume,
// end of trip), the reply key is that numbered name.
const T = {
  // endpoints (POST <base>/<token>; reply key is token + "Result")
  LOGIN: 'encryptedString5', DRIVER_STATUS: 'DRIVER_STATUS', DRIVER_CARS: 'DRIVER_CARS',
  UPDATE_DRIVER: 'UPDATE_DRIVER', BOOKINGS: 'CSVASKKRYUIZKOIUO', BOOKINGS_HOURLY: 'encryptedString12',
  ACCEPT_BOOKING: 'pickupMethod', SUMMARY: 'encryptedString11', HISTORY: 'encryptedString10',
  ACCEPT_RIDE: 'encryptedString13', DECLINE_RIDE: 'encryptedString19',
  ARRIVAL: 'API_ARRIVAL_CONFIRMATION', START: 'API_START_RIDE', CANCEL: 'API_CANCEL_RIDE',
  END_RIDE: 'API_END_RIDE', PAYMENT: 'paymentMethod',
  // success flags (four names on the client side)
  S80: 'encryptedString80', SUCCESS: 'SUCCESS', KEY_API_SUCCESS: 'KEY_API_SUCCESS', successKey: 'successKey',
  // login request / reply
  LOGIN_PHONE: 'encryptedString142', LOGIN_PASSWORD: 'encryptedString143',
  DRIVER_ID: 'encryptedString25', ACCOUNT: 'encryptedString116', MOBILE: 'encryptedString97',
  FIRST: 'encryptedString98', LAST: 'encryptedString99', EMAIL: 'encryptedString100', PHOTO: 'encryptedString101',
  PHONE: 'encryptedString102', LICENCE: 'encryptedString103', JOINED: 'encryptedString113',
  BALANCE: 'encryptedString115', RATING: 'encryptedString78', TOKEN: 'encryptedString117',
  SIGNATURE: 'encryptedString118', CITY: 'encryptedString104', CarCount: 'CarCount', HelpLineNo: 'HelpLineNo',
  // driver status
  STATUS_PARAM_DRIVER_ID: 'STATUS_PARAM_DRIVER_ID', STATUS_PARAM_MOBILE_ID: 'STATUS_PARAM_MOBILE_ID',
  STATUS_PARAM_SIGNATURE: 'STATUS_PARAM_SIGNATURE', RIDE_STATUS: 'RIDE_STATUS', TRIP_ID: 'TRIP_ID',
  phone_no: 'phone_no', PICK_UP_LOCATION: 'PICK_UP_LOCATION', PICK_UP_LAT: 'PICK_UP_LAT',
  PICK_UP_LNG: 'PICK_UP_LNG', DROP_OFF_LAT: 'DROP_OFF_LAT', DROP_OFF_LNG: 'DROP_OFF_LNG',
  DROP_OFF_LOCATION: 'DROP_OFF_LOCATION', START_LATITUDE: 'START_LATITUDE', START_RIDE_LNG: 'START_RIDE_LNG',
  RIDE_START_TIME: 'RIDE_START_TIME', RIDE_MILES: 'RIDE_MILES', RIDE_FARE: 'encryptedString52',
  RIDE_DURATION: 'encryptedString111', ROUTE_IMAGE_URL: 'ROUTE_IMAGE_URL', RIDE_END_TIME: 'RIDE_END_TIME',
  TOTAL_MILES: 'TOTAL_MILES', PAYMENT_TYPE: 'encryptedString82', DISCOUNT: 'encryptedString109',
  REQUEST_ID: 'REQUEST_ID', PHONE_NO: 'PHONE_NO',
  // cars
  CARS_PARAM_DRIVER_ID: 'CARS_PARAM_DRIVER_ID', CARS_PARAM_MOBILE_ID: 'CARS_PARAM_MOBILE_ID',
  CARS_PARAM_SIGNATURE: 'CARS_PARAM_SIGNATURE', MAKE: 'MAKE', MODEL: 'MODEL', YEAR: 'YEAR',
  PLATE_NUMBER: 'PLATE_NUMBER', VEHICLE_ID: 'VEHICLE_ID', REGISTRATION_ID: 'REGISTRATION_ID',
  // going online / offline
  UPDATE_PARAM_SESSION_ID: 'UPDATE_PARAM_SESSION_ID', UPDATE_PARAM_DRIVER_ID: 'UPDATE_PARAM_DRIVER_ID',
  UPDATE_PARAM_VEHICLE_ID: 'UPDATE_PARAM_VEHICLE_ID', UPDATE_PARAM_NEW_VEHICLE_ID: 'UPDATE_PARAM_NEW_VEHICLE_ID',
  UPDATE_PARAM_LATITUDE: 'UPDATE_PARAM_LATITUDE', UPDATE_PARAM_LONGITUDE: 'UPDATE_PARAM_LONGITUDE',
  UPDATE_PARAM_DRIVER_STATUS: 'UPDATE_PARAM_DRIVER_STATUS', UPDATE_PARAM_MOBILE_ID: 'UPDATE_PARAM_MOBILE_ID',
  UPDATE_PARAM_SIGNATURE: 'UPDATE_PARAM_SIGNATURE', SESSION_ID: 'SESSION_ID', BAT: 'BAT',
  INVALID_SESSION: 'INVALID_SESSION',
  // bookings: request (fragment | hourly service) and row keys (literal keys as the fragment reads them)
  BK_DRIVER: 'OWVHGHM', BK_T23: 'ICVHWFXOFVIODSQ', BK_T24: 'ICVHWFXOFVIOFDSOQ',
  BH_DRIVER: 'encryptedString22', T23: 'encryptedString23', T24: 'encryptedString24',
  start_time: 'start_time', net_fare: 'net_fare', destination_from: 'destination_from',
  destination_to: 'destination_to', destination_from_Lat: 'destination_from_Lat',
  destination_from_Long: 'destination_from_Long', destination_to_Lat: 'destination_to_Lat',
  destination_to_Long: 'destination_to_Long', VehicleType: 'VehicleType', PassengerName: 'PassengerName',
  Ride_ID: 'Ride_ID', FireBasedToken: 'FireBasedToken', Passenger_ID: 'Passenger_ID', Invoice_no: 'Invoice_no',
  S51: 'encryptedString51', S52: 'encryptedString52', S59: 'encryptedString59',
  // accepting a booking (MyBookingsDetails)
  bookingIdKey: 'bookingIdKey', senderIdKey: 'senderIdKey', senderTagKey: 'senderTagKey', shiftKey: 'shiftKey',
  // account summary
  SUM_DRIVER: 'encryptedString178', SUM_T23: 'encryptedString179', SUM_T24: 'encryptedString180',
  SUM_BALANCE: 'encryptedString107', SUM_RIDES: 'encryptedString84', SUM_RATING: 'encryptedString85',
  SUM_TODAY: 'encryptedString86', SUM_CANCELLED: 'encryptedString87',
  // history
  H_DRIVER: 'encryptedString181', H_FROM: 'encryptedString182', H_TO: 'encryptedString183',
  H_T23: 'encryptedString184', H_T24: 'encryptedString185', H_TOTAL: 'encryptedString79',
  H_PICKUP: 'encryptedString40', H_PICKUP_LAT: 'encryptedString41' /* latitudeKey */, H_PICKUP_LNG: 'encryptedString42',
  H_DROPOFF: 'encryptedString43', H_DROPOFF_LAT: 'encryptedString44', H_DROPOFF_LNG: 'encryptedString45',
  H_MINUTES: 'encryptedString81', H_DISTANCE: 'encryptedString82', H_UNIT: 'encryptedString83',
  H_INVOICE: 'encryptedString59', H_PASSENGER: 'encryptedString54', H_START: 'encryptedString51', vehicleKey: 'vehicleKey',
  // accepting / declining a live ride
  A_RIDE: 'encryptedString156', A_DRIVER: 'encryptedString157', A_ACCOUNT: 'encryptedString158',
  A_VEHICLE: 'encryptedString159', A_MOBILE: 'encryptedString160', A_T23: 'encryptedString161',
  A_T24: 'encryptedString162', RIDE_ID: 'encryptedString35',
  D_RIDE: 'encryptedString191', D_DRIVER: 'encryptedString192', D_JOB: 'encryptedString193',
  D_T23: 'encryptedString194', D_T24: 'encryptedString195',
  // arrival, start, cancel
  ARRIVAL_PARAM_ORDER_ID: 'ARRIVAL_PARAM_ORDER_ID', ARRIVAL_PARAM_PHONE: 'ARRIVAL_PARAM_PHONE',
  ARRIVAL_PARAM_REMARK: 'ARRIVAL_PARAM_REMARK', ARRIVAL_PARAM_DRIVER: 'ARRIVAL_PARAM_DRIVER',
  ARRIVAL_PARAM_AUTH: 'ARRIVAL_PARAM_AUTH', START_PARAM_ORDER_ID: 'START_PARAM_ORDER_ID',
  START_PARAM_ADDRESS: 'START_PARAM_ADDRESS', START_PARAM_LAT: 'START_PARAM_LAT', START_PARAM_LNG: 'START_PARAM_LNG',
  START_PARAM_DRIVER: 'START_PARAM_DRIVER', START_PARAM_AUTH: 'START_PARAM_AUTH',
  CANCEL_PARAM_ORDER_ID: 'CANCEL_PARAM_ORDER_ID', CANCEL_PARAM_REASON: 'CANCEL_PARAM_REASON',
  CANCEL_PARAM_DRIVER: 'CANCEL_PARAM_DRIVER', CANCEL_PARAM_AUTH: 'CANCEL_PARAM_AUTH', Description: 'Description',
  // socket message keys (three names on the client side)
  RIDE_REQUEST: 'RIDE_REQUEST', KEY_SOCKET_MESSAGE: 'KEY_SOCKET_MESSAGE', responseKey: 'responseKey',
  // end-of-trip reply fields (KEYS.KEY_* on the client, most now merged into numbered names)
  KEY_PAYMENT_METHOD: 'encryptedString109', KEY_RIDE_TIME: 'encryptedString111', KEY_EQ_TIME: 'KEY_EQ_TIME',
  KEY_RIDE_FARE: 'encryptedString81', KEY_ADMIN: 'encryptedString94', KEY_DRIVER: 'encryptedString93',
  RESP_WAY: 'encryptedString82', KEY_VAT: 'encryptedString112', KEY_DISTANCE: 'encryptedString110',
  KEY_FROM_VALUE: 'encryptedString52', KEY_TO_VALUE: 'KEY_TO_VALUE', KEY_RIDE_STATUS: 'KEY_RIDE_STATUS',
  KEY_BOOKING: 'encryptedString38', KEY_CUSTOMER: 'encryptedString83', balanceKey: 'balanceKey',
  // socket events
  E_PING: 'encryptedString90' /* ≡ LOCATION_EVENT */, E_TRIP_TRACK: 'encryptedString91', E_GPS: 'encryptedString92',
  E_TAKEN: 'encryptedString137', E_DRIVER_CARD: 'encryptedString138',
  EVENT_RIDE_CANCELLED: 'EVENT_RIDE_CANCELLED', EVENT_CANCEL_ON_ARRIVAL: 'EVENT_CANCEL_ON_ARRIVAL',
  EVENT_RECEIVE_LOCATION: 'EVENT_RECEIVE_LOCATION', EVENT_ARRIVED: 'EVENT_ARRIVED',
  EVENT_TRIP_STARTED: 'EVENT_TRIP_STARTED', EVENT_RIDE_COMPLETED: 'EVENT_RIDE_COMPLETED',
  EVENT_RIDE_CANCELLED_BY_DRIVER: 'EVENT_RIDE_CANCELLED_BY_DRIVER',
  EVENT_UPDATE_DRIVER_WALLET: 'EVENT_UPDATE_DRIVER_WALLET', EVENT_END_TRIP_REQUEST: 'EVENT_END_TRIP_REQUEST',
  EVENT_TRIP_ENDED: 'EVENT_TRIP_ENDED', paymentSubmitEvent: 'paymentSubmitEvent',
  paymentResultEvent: 'paymentResultEvent',
};

const PORT = Number(process.env.PORT || 3000);
const BASE = 'http://127.0.0.1:' + PORT;
// The app's own countdown is 30 s (plus ~5 s on accept); the server frees an unanswered offer later.
const OFFER_TIMEOUT_MS = Number(process.env.OFFER_TIMEOUT_MS || 60000);
const SEED_FILE = process.env.SEED || path.join(__dirname, 'seed.json');
const STATUS_CODE = { accepted: '3', arrived: '4', started: '5', ended: '6' };
const ACTIVE = ['accepted', 'arrived', 'started', 'ended'];

// ---------------------------------------------------------------- data
let db, counter;
function load() {
  const seed = JSON.parse(fs.readFileSync(SEED_FILE, 'utf8'));
  counter = 1000;
  db = { tariff: seed.tariff, helpline: seed.helpline, places: seed.places, passengers: seed.passengers, cars: seed.cars, rides: [], log: [],
    drivers: seed.drivers.map(d => Object.assign({}, d, { online: false, session: null, shift: null, vehicleId: '' })) };
  const place = name => { const p = seed.places.find(x => x.name === name); if (!p) throw new Error('seed: no place ' + name); return p; };
  for (const b of seed.bookings) {
    const r = newRide({ type: 'booking', id: b.id, driverId: b.driverId, passengerId: b.passengerId,
      pickup: place(b.from), dropoff: place(b.to), status: 'booked', vehicleType: b.vehicleType });
    r.bookedFor = stamp(new Date(Date.now() + b.startInHours * 3600e3));
  }
  for (const s of seed.rides) {
    const r = newRide({ type: 'live', id: s.id, driverId: s.driverId, passengerId: s.passengerId,
      pickup: place(s.from), dropoff: place(s.to), status: s.status || 'completed', cancelledBy: s.cancelledBy, vehicleId: s.vehicleId });
    r.startTime = s.start;
    if (r.status === 'completed') {
      r.km = s.km || r.routeKm; r.minutes = s.minutes || r.routeMinutes; r.rating = s.rating;
      Object.assign(r, bill(r.km, r.minutes, 0)); r.completedAt = s.start;
    }
  }
}
function newRide(o) {
  const route = routeBetween(o.pickup, o.dropoff);
  const r = Object.assign({ id: 'R' + (++counter), discount: 0, declinedBy: [], events: [], track: [] }, o,
    { routeKm: route.meters / 1000, routeMinutes: Math.max(1, Math.round(route.seconds / 60)) });
  r.invoice = 'INV-' + r.id.replace(/\D/g, '');
  r.estimate = bill(r.routeKm, r.routeMinutes, 0).fare;
  db.rides.push(r);
  return r;
}
// Fare from distance and time: base + per km + per minute; the company keeps its commission.
function bill(km, minutes, discount) {
  const t = db.tariff, fare = Math.round(t.base + t.perKm * km + t.perMin * minutes);
  const admin = Math.round(fare * t.commission);
  return { fare, admin, driverShare: fare - admin, deduction: Math.min(discount || 0, fare) };
}
const rideById = id => db.rides.find(r => r.id === String(id));
const driverById = id => db.drivers.find(d => d.id === String(id));
const carText = id => { const c = db.cars.find(x => x.id === id); return c ? c.make + ' ' + c.model + ' ' + c.plate : ''; };
const passenger = r => db.passengers.find(p => p.id === r.passengerId) || { id: r.passengerId, name: 'Passenger', phone: '' };
const digits = s => String(s || '').replace(/\D/g, '');
const hash = (s, n) => crypto.createHash('sha256').update(s).digest('hex').slice(0, n);
// The two credentials handed out at sign-in (stored by the app as preferences 23 and 24).
const token23 = d => 'M' + hash(d.id + '|' + d.phone + '|mobile', 15);
const token24 = d => hash(d.id + '|' + d.password + '|sign', 32);
// A request is the driver's when its credentials match; a driver id, when sent, must agree.
function auth(id, t23, t24) {
  const d = db.drivers.find(x => token23(x) === t23 && token24(x) === t24);
  return d && (id == null || id === '' || String(id) === d.id) ? d : null;
}
const rating = d => { const rs = db.rides.filter(r => r.driverId === d.id && r.rating != null);
  return rs.length ? (rs.reduce((a, r) => a + r.rating, 0) / rs.length).toFixed(1) : '0.0'; };
const note = (r, what) => r.events.push(stamp(new Date()) + ' ' + what);
function stamp(d) {
  const p = n => String(n).padStart(2, '0');
  return `${d.getFullYear()}-${p(d.getMonth() + 1)}-${p(d.getDate())} ${p(d.getHours())}:${p(d.getMinutes())}:${p(d.getSeconds())}`;
}

// ---------------------------------------------------------------- geography
const toRad = x => x * Math.PI / 180;
function meters(a, b) {
  const dLat = toRad(b.lat - a.lat), dLng = toRad(b.lng - a.lng);
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(toRad(a.lat)) * Math.cos(toRad(b.lat)) * Math.sin(dLng / 2) ** 2;
  return 2 * 6371000 * Math.asin(Math.sqrt(h));
}
const pathMeters = pts => pts.slice(1).reduce((s, p, i) => s + meters(pts[i], p), 0);
const nearestPlace = pt => db.places.reduce((best, p) => meters(pt, p) < meters(pt, best) ? p : best);
// A street-grid route: along the latitude first, then along the longitude (two steps).
function routeBetween(a, b) {
  const corner = { lat: b.lat, lng: a.lng };
  const line = (p, q) => Array.from({ length: 6 }, (_, i) => ({ lat: p.lat + (q.lat - p.lat) * i / 5, lng: p.lng + (q.lng - p.lng) * i / 5 }));
  const speed = db.tariff.cityKmh / 3.6;
  const steps = [line(a, corner), line(corner, b)].map(pts => ({ pts, meters: pathMeters(pts), seconds: pathMeters(pts) / speed }));
  return { steps, meters: steps[0].meters + steps[1].meters, seconds: steps[0].seconds + steps[1].seconds };
}
function encodePolyline(pts) {
  let out = '', pLat = 0, pLng = 0;
  const enc = v => { v = v < 0 ? ~(v << 1) : v << 1; let s = '';
    while (v >= 0x20) { s += String.fromCharCode((0x20 | (v & 0x1f)) + 63); v >>= 5; } return s + String.fromCharCode(v + 63); };
  for (const p of pts) { const lat = Math.round(p.lat * 1e5), lng = Math.round(p.lng * 1e5);
    out += enc(lat - pLat) + enc(lng - pLng); pLat = lat; pLng = lng; }
  return out;
}
const kmText = m => m < 1000 ? Math.round(m) + ' m' : (m / 1000).toFixed(1) + ' km';
const minText = s => { const m = Math.max(1, Math.round(s / 60)); return m >= 60 ? Math.floor(m / 60) + ' hour ' + (m % 60) + ' mins' : m + (m === 1 ? ' min' : ' mins'); };
function parsePoint(s) {
  const [lat, lng] = String(s || '').split(',').map(Number);
  return isFinite(lat) && isFinite(lng) && String(s).includes(',') ? { lat, lng } : null;
}

// ---------------------------------------------------------------- images
const CRC = Array.from({ length: 256 }, (_, n) => { let c = n; for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1; return c >>> 0; });
const crc32 = buf => { let c = 0xffffffff; for (const b of buf) c = CRC[(c ^ b) & 0xff] ^ (c >>> 8); return (c ^ 0xffffffff) >>> 0; };
function png(w, h, pixel) {
  const raw = Buffer.alloc((w * 3 + 1) * h);
  for (let y = 0; y < h; y++) for (let x = 0; x < w; x++) raw.set(pixel(x, y), y * (w * 3 + 1) + 1 + x * 3);
  const chunk = (type, data) => { const len = Buffer.alloc(4); len.writeUInt32BE(data.length);
    const body = Buffer.concat([Buffer.from(type), data]); const crc = Buffer.alloc(4); crc.writeUInt32BE(crc32(body));
    return Buffer.concat([len, body, crc]); };
  const ihdr = Buffer.alloc(13); ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr[8] = 8; ihdr[9] = 2;
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}
// A photo: a disc on a background whose colour comes from the file name.
function photoPng(name) {
  const h = crypto.createHash('md5').update(name).digest(), bg = [h[0] | 64, h[1] | 64, h[2] | 64];
  return png(120, 120, (x, y) => ((x - 60) ** 2 + (y - 50) ** 2 < 900 || (y > 85 && Math.abs(x - 60) < 45)) ? [245, 245, 245] : bg);
}
// A static map: plain land colour with a red square at the centre.
function mapPng(size) {
  const [w, h] = String(size || '600x300').split('x').map(n => Math.min(Math.max(Number(n) || 0, 1), 640));
  return png(w, h, (x, y) => Math.abs(x - w / 2) < 6 && Math.abs(y - h / 2) < 6 ? [220, 40, 40] : [233, 229, 220]);
}

// ---------------------------------------------------------------- dispatch (server side of a ride)
let io;
const emit = (event, payload) => { log('out', event, payload); io.emit(event, payload); };
function log(dir, event, payload) {
  db.log.push({ at: stamp(new Date()), dir, event, payload });
  if (db.log.length > 300) db.log.shift();
  if (!process.env.QUIET) console.log(dir === 'in' ? '<-' : '->', event, typeof payload === 'string' ? payload : JSON.stringify(payload));
}
const busy = d => !!d.offer || db.rides.some(r => r.driverId === d.id && ACTIVE.includes(r.status));
function offerRide(r, wanted) {
  const candidates = db.drivers.filter(d => d.online && d.active && !busy(d) && !r.declinedBy.includes(d.id));
  const d = wanted ? candidates.find(x => x.id === String(wanted))
    : candidates.sort((x, y) => meters(x, r.pickup) - meters(y, r.pickup))[0];
  if (!d) { r.status = 'waiting'; return null; }
  const p = passenger(r), clean = s => String(s).replace(/%/g, ' ');
  r.status = 'offered'; r.offer = { driverId: d.id, jobId: 'J' + (++counter) }; d.offer = r.id;
  r.offer.timer = setTimeout(() => { note(r, 'offer to ' + d.id + ' timed out'); freeOffer(r, true); }, OFFER_TIMEOUT_MS);
  const fields = [r.pickup.lat, r.pickup.lng, p.id, r.pickupTyped === false ? 'Your Location' : clean(r.pickup.address),
    clean(r.dropoff.address), r.dropoff.lat, r.dropoff.lng, r.offer.jobId, '1', r.routeKm.toFixed(1), p.phone, r.id, '1',
    BASE + '/photos/passenger_' + p.id + '.png', clean(p.name)];
  note(r, 'offered to ' + d.id + ' as ' + r.offer.jobId);
  emit(d.session, { [T.RIDE_REQUEST]: fields.join('%') });
  return d;
}
// Declining or timing out frees the ride; it goes to the next nearest online driver, if any.
function freeOffer(r, redispatch) {
  if (!r.offer) return;
  clearTimeout(r.offer.timer);
  const d = driverById(r.offer.driverId); if (d && d.offer === r.id) d.offer = null;
  r.declinedBy.push(r.offer.driverId); r.offer = null;
  if (r.status === 'offered') { r.status = 'waiting'; if (redispatch) offerRide(r); }
}
function assign(r, d, vehicleId) {
  if (r.offer) { clearTimeout(r.offer.timer); const o = driverById(r.offer.driverId); if (o && o.offer === r.id) o.offer = null; r.offer = null; }
  r.driverId = d.id; r.vehicleId = vehicleId || d.vehicleId; r.status = 'accepted'; r.acceptedAt = Date.now();
  note(r, 'accepted by ' + d.id);
}

// ---------------------------------------------------------------- HTTP endpoints of the app
const endpoints = {
  [T.LOGIN](b) {
    const d = db.drivers.find(x => digits(x.phone) === digits(b[T.LOGIN_PHONE]) && x.password === b[T.LOGIN_PASSWORD]);
    if (!d || !digits(b[T.LOGIN_PHONE])) return { [T.S80]: false };
    return { [T.S80]: true, [T.DRIVER_ID]: d.id, [T.ACCOUNT]: d.account, [T.MOBILE]: d.phone, [T.FIRST]: d.firstName,
      [T.LAST]: d.lastName, [T.EMAIL]: d.email, [T.PHOTO]: d.photo ? BASE + d.photo : '', [T.PHONE]: d.phone,
      [T.LICENCE]: d.licence, [T.JOINED]: d.joined, [T.BALANCE]: String(d.balance), [T.RATING]: rating(d),
      [T.TOKEN]: token23(d), [T.SIGNATURE]: token24(d), [T.CITY]: d.city,
      [T.CarCount]: String(db.cars.filter(c => c.driverId === d.id).length), [T.HelpLineNo]: db.helpline };
  },
  [T.DRIVER_STATUS](b) {
    const d = auth(b[T.STATUS_PARAM_DRIVER_ID], b[T.STATUS_PARAM_MOBILE_ID], b[T.STATUS_PARAM_SIGNATURE]);
    if (!d) return [{ [T.SUCCESS]: false }];
    const r = db.rides.find(x => x.driverId === d.id && ACTIVE.includes(x.status));
    if (!r) return [{ [T.SUCCESS]: true, [T.RIDE_STATUS]: '0' }];
    const p = passenger(r), o = { [T.SUCCESS]: true, [T.RIDE_STATUS]: STATUS_CODE[r.status], [T.TRIP_ID]: r.id,
      [T.phone_no]: p.phone, [T.PHONE_NO]: p.phone, [T.PICK_UP_LOCATION]: r.pickup.address,
      [T.PICK_UP_LAT]: String(r.pickup.lat), [T.PICK_UP_LNG]: String(r.pickup.lng), [T.DROP_OFF_LOCATION]: r.dropoff.address,
      [T.DROP_OFF_LAT]: String(r.dropoff.lat), [T.DROP_OFF_LNG]: String(r.dropoff.lng) };
    if (r.status === 'ended') Object.assign(o, { [T.START_LATITUDE]: String(r.start.lat), [T.START_RIDE_LNG]: String(r.start.lng),
      [T.RIDE_START_TIME]: r.startTime, [T.RIDE_END_TIME]: r.endTime, [T.RIDE_MILES]: r.km.toFixed(2),
      [T.RIDE_FARE]: String(r.fare), [T.RIDE_DURATION]: r.minutes + ' min', [T.TOTAL_MILES]: r.routeKm.toFixed(1),
      [T.ROUTE_IMAGE_URL]: `${BASE}/maps/api/staticmap?center=${r.start.lat},${r.start.lng}&size=600x300`,
      [T.PAYMENT_TYPE]: 'Receivable Amount', [T.DISCOUNT]: String(r.deduction), [T.REQUEST_ID]: r.jobId || r.id }, billOf(r));
    return [o];
  },
  [T.DRIVER_CARS](b) {
    const d = auth(b[T.CARS_PARAM_DRIVER_ID], b[T.CARS_PARAM_MOBILE_ID], b[T.CARS_PARAM_SIGNATURE]);
    if (!d) return undefined;
    return db.cars.filter(c => c.driverId === d.id).map(c => ({ [T.MAKE]: c.make, [T.MODEL]: c.model, [T.YEAR]: c.year,
      [T.PLATE_NUMBER]: c.plate, [T.VEHICLE_ID]: c.id, [T.REGISTRATION_ID]: c.registration }));
  },
  [T.UPDATE_DRIVER](b) {
    const d = auth(b[T.UPDATE_PARAM_DRIVER_ID], b[T.UPDATE_PARAM_MOBILE_ID], b[T.UPDATE_PARAM_SIGNATURE]);
    const fail = { [T.SUCCESS]: false, [T.SESSION_ID]: '', [T.BAT]: '' };
    if (!d || !d.active) return fail;
    const lat = Number(b[T.UPDATE_PARAM_LATITUDE]), lng = Number(b[T.UPDATE_PARAM_LONGITUDE]);
    if (isFinite(lat) && isFinite(lng) && b[T.UPDATE_PARAM_LATITUDE]) Object.assign(d, { lat, lng });
    if (String(b[T.UPDATE_PARAM_DRIVER_STATUS]) === '21') {            // going offline closes the session
      const closed = d.session;
      if (d.offer) freeOffer(rideById(d.offer), true);
      Object.assign(d, { online: false, session: null });
      return { [T.SUCCESS]: true, [T.SESSION_ID]: closed || String(b[T.UPDATE_PARAM_SESSION_ID] || ''), [T.BAT]: d.shift || '' };
    }
    if (String(b[T.UPDATE_PARAM_DRIVER_STATUS]) !== '20') return fail;
    const vehicle = b[T.UPDATE_PARAM_NEW_VEHICLE_ID] || b[T.UPDATE_PARAM_VEHICLE_ID] || '';
    if (vehicle && !db.cars.some(c => c.id === vehicle && c.driverId === d.id)) return fail;
    // Still online with a ride under way: the open session stays (the app then resumes the ride).
    if (d.online && d.session && busy(d)) return { [T.SUCCESS]: true, [T.SESSION_ID]: T.INVALID_SESSION, [T.BAT]: d.shift };
    Object.assign(d, { online: true, session: 'S' + d.id + 'x' + (++counter), shift: 'SH-' + d.id + '-' + counter, vehicleId: vehicle || d.vehicleId });
    return { [T.SUCCESS]: true, [T.SESSION_ID]: d.session, [T.BAT]: d.shift };
  },
  [T.BOOKINGS]: b => bookings(auth(b[T.BK_DRIVER], b[T.BK_T23], b[T.BK_T24])),
  [T.BOOKINGS_HOURLY]: b => bookings(auth(b[T.BH_DRIVER], b[T.T23], b[T.T24])),
  [T.ACCEPT_BOOKING](b) {
    const d = auth(b[T.shiftKey], b[T.senderIdKey], b[T.senderTagKey]), r = rideById(b[T.bookingIdKey]);
    if (!d || !r || r.type !== 'booking' || r.driverId !== d.id || r.status !== 'booked' || busy(d)) return undefined;
    assign(r, d);
    return { [T.bookingIdKey]: r.id };
  },
  [T.SUMMARY](b) {
    const d = auth(b[T.SUM_DRIVER], b[T.SUM_T23], b[T.SUM_T24]);
    if (!d) return undefined;
    const mine = db.rides.filter(r => r.driverId === d.id), today = stamp(new Date()).slice(0, 10);
    const done = mine.filter(r => r.status === 'completed');
    return { [T.SUM_BALANCE]: String(d.balance), [T.SUM_RIDES]: String(done.length), [T.SUM_RATING]: rating(d),
      [T.SUM_TODAY]: String(done.filter(r => String(r.completedAt).startsWith(today)).reduce((s, r) => s + r.driverShare, 0)),
      [T.SUM_CANCELLED]: String(mine.filter(r => r.status === 'cancelled' && r.cancelledBy === 'driver').length) };
  },
  [T.HISTORY](b) {
    const d = auth(b[T.H_DRIVER], b[T.H_T23], b[T.H_T24]);
    const day = s => { const m = /^(\d{1,2})\/(\d{1,2})\/(\d{4})$/.exec(String(s || '').trim());
      return m ? `${m[3]}-${m[1].padStart(2, '0')}-${m[2].padStart(2, '0')}` : null; };
    const from = day(b[T.H_FROM]), to = day(b[T.H_TO]);
    const rides = !d || !from || !to ? [] : db.rides.filter(r => r.driverId === d.id && r.status === 'completed'
      && r.startTime.slice(0, 10) >= from && r.startTime.slice(0, 10) <= to).sort((x, y) => x.startTime < y.startTime ? -1 : 1);
    if (!rides.length) return [{ [T.S80]: false }];
    const total = rides.reduce((s, r) => s + r.fare, 0);
    return rides.map(r => ({ [T.S80]: true, [T.H_TOTAL]: String(total), [T.RATING]: String(r.rating != null ? r.rating : rating(d)),
      [T.H_PICKUP]: r.pickupTyped === false ? 'Your Location' : r.pickup.address, [T.H_PICKUP_LAT]: String(r.pickup.lat), [T.H_PICKUP_LNG]: String(r.pickup.lng),
      [T.H_DROPOFF]: r.dropoff.address, [T.H_DROPOFF_LAT]: String(r.dropoff.lat), [T.H_DROPOFF_LNG]: String(r.dropoff.lng),
      [T.H_MINUTES]: String(r.minutes), [T.H_DISTANCE]: r.km.toFixed(1), [T.H_UNIT]: 'km', [T.H_INVOICE]: r.invoice,
      [T.H_PASSENGER]: passenger(r).name, [T.H_START]: r.startTime, [T.vehicleKey]: carText(r.vehicleId) }));
  },
  [T.ACCEPT_RIDE](b) {
    const d = auth(b[T.A_DRIVER], b[T.A_T23], b[T.A_T24]), r = rideById(b[T.A_RIDE]);
    const free = r && (r.status === 'waiting' || (r.status === 'offered' && r.offer.driverId === (d && d.id)));
    if (!d || !free) { if (r && d) note(r, 'accept by ' + d.id + ' refused (' + r.status + ')'); return { [T.S80]: false }; }
    assign(r, d, b[T.A_VEHICLE]);
    return { [T.S80]: true, [T.RIDE_ID]: r.id };
  },
  [T.DECLINE_RIDE](b) {
    const d = auth(b[T.D_DRIVER], b[T.D_T23], b[T.D_T24]), r = rideById(b[T.D_RIDE]);
    if (!d || !r) return { [T.S80]: false };
    if (r.offer && r.offer.driverId === d.id && (!b[T.D_JOB] || b[T.D_JOB] === r.offer.jobId)) {
      note(r, 'declined by ' + d.id); freeOffer(r, true); return { [T.S80]: true };
    }
    return { [T.S80]: r.declinedBy.includes(d.id) && r.driverId !== d.id };   // already freed (timed out)
  },
  [T.ARRIVAL]: b => stage(b[T.ARRIVAL_PARAM_ORDER_ID], b[T.ARRIVAL_PARAM_DRIVER], b[T.ARRIVAL_PARAM_AUTH], 'accepted', 'arrived', r => {
    r.arrivedAt = Date.now(); r.arrivalRemark = b[T.ARRIVAL_PARAM_REMARK];
    return passenger(r).name + ' has been told that you have arrived';
  }),
  [T.START]: b => stage(b[T.START_PARAM_ORDER_ID], b[T.START_PARAM_DRIVER], b[T.START_PARAM_AUTH], 'arrived', 'started', r => {
    const lat = Number(b[T.START_PARAM_LAT]), lng = Number(b[T.START_PARAM_LNG]);
    r.start = isFinite(lat) && isFinite(lng) ? { lat, lng, address: b[T.START_PARAM_ADDRESS] || '' } : Object.assign({}, r.pickup);
    r.startedAt = Date.now(); r.startTime = stamp(new Date());
    return 'Trip started from ' + (r.start.address || nearestPlace(r.start).address);
  }),
  [T.CANCEL](b) {
    const d = auth(null, b[T.CANCEL_PARAM_DRIVER], b[T.CANCEL_PARAM_AUTH]), r = rideById(b[T.CANCEL_PARAM_ORDER_ID]);
    if (!d || !r || r.driverId !== d.id) return undefined;
    if (r.status === 'cancelled') return { [T.KEY_API_SUCCESS]: true, [T.Description]: 'The ride was already cancelled' };
    if (!['accepted', 'arrived', 'started'].includes(r.status)) return { [T.KEY_API_SUCCESS]: false, [T.Description]: 'The ride can no longer be cancelled' };
    Object.assign(r, { status: 'cancelled', cancelledBy: 'driver', cancelReason: b[T.CANCEL_PARAM_REASON] || '' });
    note(r, 'cancelled by driver: ' + r.cancelReason);
    return { [T.KEY_API_SUCCESS]: true, [T.Description]: 'Ride ' + r.id + ' cancelled' };
  },
};
// The bill of an ended ride (BillDetails): booking, the amount due from the customer, fare and its split, rate.
function billOf(r) {
  return { [T.KEY_BOOKING]: r.invoice, [T.KEY_CUSTOMER]: String(r.fare - r.deduction), [T.KEY_RIDE_FARE]: String(r.fare),
    [T.KEY_ADMIN]: String(r.admin), [T.KEY_DRIVER]: String(r.driverShare),
    [T.KEY_VAT]: db.tariff.currency + ' ' + db.tariff.perKm + '/km + ' + db.tariff.perMin + '/min' };
}
// Arrival and trip start: move the driver's ride from one state to the next (repeating is harmless).
function stage(rideId, t23, t24, from, to, apply) {
  const d = auth(null, t23, t24), r = rideById(rideId);
  if (!d || !r || r.driverId !== d.id) return { [T.KEY_API_SUCCESS]: false, [T.Description]: 'Unknown ride' };
  if (r.status === 'cancelled') return { [T.KEY_API_SUCCESS]: false, [T.Description]: 'The ride was cancelled by the rider' };
  if (r.status === to) return { [T.KEY_API_SUCCESS]: true, [T.Description]: 'Already done' };
  if (r.status !== from) return { [T.KEY_API_SUCCESS]: false, [T.Description]: 'The ride is ' + r.status };
  const text = apply(r); r.status = to; note(r, to);
  return { [T.KEY_API_SUCCESS]: true, [T.Description]: text };
}
function bookings(d) {
  const rows = !d ? [] : db.rides.filter(r => r.type === 'booking' && r.driverId === d.id && r.status === 'booked').map(r => {
    const p = passenger(r);
    return { [T.start_time]: r.bookedFor, [T.net_fare]: String(r.estimate), [T.destination_from]: r.pickup.address,
      [T.destination_to]: r.dropoff.address, [T.destination_from_Lat]: String(r.pickup.lat), [T.destination_from_Long]: String(r.pickup.lng),
      [T.destination_to_Lat]: String(r.dropoff.lat), [T.destination_to_Long]: String(r.dropoff.lng), [T.VehicleType]: r.vehicleType,
      [T.PassengerName]: p.name, [T.Ride_ID]: r.id, [T.FireBasedToken]: p.pushToken || '', [T.phone_no]: p.phone,
      [T.Passenger_ID]: p.id, [T.Invoice_no]: r.invoice, [T.S51]: r.bookedFor, [T.S52]: String(r.estimate), [T.S59]: r.invoice };
  });
  return rows.length ? rows : [{ [T.start_time]: 'null', [T.net_fare]: '0', [T.S51]: 'null', [T.S52]: '0' }];
}

// ---------------------------------------------------------------- socket events from the app
const byDriverAndRide = (s, first) => db.rides.find(r => r.driverId &&
  s === (first === 'ride' ? r.id + r.driverId : r.driverId + r.id));
const socketHandlers = {
  [T.E_PING](m) {                                   // lat%<driver phone>%lng, every 20 fixes while online
    const [lat, who, lng] = m.split('%'), d = db.drivers.find(x => x.phone === who || x.id === who);
    if (d && isFinite(lat) && isFinite(lng)) Object.assign(d, { lat: Number(lat), lng: Number(lng), seenAt: Date.now() });
  },
  [T.E_TRIP_TRACK](m) {                             // <23>%route%km%rideId%<24>, during the trip
    const f = m.split('%'), r = rideById(f[3]);
    if (r && auth(r.driverId, f[0], f[4])) { r.trackKm = Number(f[2]) || 0; r.track = pointsOf(f[1]); }
  },
  [T.E_GPS](m) {                                    // rideId%lat%eta%<driver phone>%lng, every fix
    const [rideId, lat, eta, who, lng] = m.split('%'), d = db.drivers.find(x => x.phone === who || x.id === who);
    if (d && isFinite(lat) && isFinite(lng)) Object.assign(d, { lat: Number(lat), lng: Number(lng), seenAt: Date.now() });
    const r = rideById(rideId); if (r && eta !== 'empty') r.eta = eta;
  },
  [T.E_DRIVER_CARD](m) {                            // plate : model%name%phone%rideId%mobile%rating%photo
    const f = m.split('%'), r = rideById(f[3]); if (r) r.driverCard = m;
  },
  [T.EVENT_ARRIVED]: m => { const r = byDriverAndRide(m, 'ride'); if (r) note(r, 'app: arrived'); },
  [T.EVENT_TRIP_STARTED]: m => { const r = byDriverAndRide(m, 'ride'); if (r) note(r, 'app: trip started'); },
  [T.EVENT_RIDE_CANCELLED]: m => { const r = byDriverAndRide(m, 'ride'); if (r) note(r, 'app: cancelled'); },
  [T.EVENT_RIDE_COMPLETED]: m => { const r = byDriverAndRide(m, 'ride'); if (r) note(r, 'app: completed'); },
  [T.EVENT_RIDE_CANCELLED_BY_DRIVER]: m => { const r = byDriverAndRide(m, 'driver'); if (r) note(r, 'app: cancel acknowledged'); },
  [T.EVENT_UPDATE_DRIVER_WALLET](m) {
    const [ids, due] = m.split('%'), r = byDriverAndRide(ids, 'ride'); if (r) r.walletDue = Number(due);
  },
  // <23>%<driver id>%<24>%lng%lat%address%endPoint%rideId → fare from the trip's distance and time.
  [T.EVENT_END_TRIP_REQUEST](m) {
    const f = m.split('%'), rideId = f[f.length - 1], endPoint = f[f.length - 2], address = f.slice(5, f.length - 2).join('%');
    const d = auth(f[1], f[0], f[2]), r = rideById(rideId), end = { lat: Number(f[4]), lng: Number(f[3]) };
    let result = { [T.KEY_API_SUCCESS]: false };
    if (d && r && r.driverId === d.id && (r.status === 'started' || r.status === 'ended')) {
      if (r.status === 'started') {
        const pts = [r.start].concat(pointsOf(endPoint), isFinite(end.lat) && isFinite(end.lng) ? [end] : []);
        r.km = Math.max(pathMeters(pts) / 1000, r.trackKm || 0);
        r.minutes = Math.max(1, Math.ceil((Date.now() - r.startedAt) / 60000));
        r.waitMinutes = Math.round((r.startedAt - (r.arrivedAt || r.startedAt)) / 60000);
        Object.assign(r, bill(r.km, r.minutes, r.discount), { status: 'ended', endedAt: Date.now(), endTime: stamp(new Date()),
          end: Object.assign(end, { address: address || nearestPlace(end).address }) });
        note(r, 'ended: ' + r.km.toFixed(2) + ' km, ' + r.minutes + ' min, fare ' + r.fare);
      }
      result = Object.assign({ [T.KEY_API_SUCCESS]: true, [T.KEY_PAYMENT_METHOD]: r.deduction, [T.KEY_RIDE_TIME]: r.minutes + ' min',
        [T.KEY_EQ_TIME]: String(r.waitMinutes), [T.RESP_WAY]: 'Receivable Amount',
        [T.KEY_DISTANCE]: r.km.toFixed(2), [T.KEY_FROM_VALUE]: r.fare, [T.KEY_TO_VALUE]: String(r.fare - r.deduction),
        [T.KEY_RIDE_STATUS]: STATUS_CODE.ended }, billOf(r));
    }
    emit(T.EVENT_TRIP_ENDED + f[1] + rideId, { [T.KEY_SOCKET_MESSAGE]: { [T.END_RIDE + 'Result']: result } });
  },
  // <23>%phone%lat%amount%<driver id>%fare%lng%bookingType%rideId%<24> → balance changed by the payment.
  [T.paymentSubmitEvent](m) {
    const f = m.split('%'), r = rideById(f[8]), d = r && auth(f[4], f[0], f[9]);
    const amount = parseInt(f[3], 10);
    let result = { [T.successKey]: false };
    if (d && r.driverId === d.id && r.status === 'ended' && amount >= 0) {
      // The driver earns fare - commission and keeps the cash taken from the rider.
      d.balance += r.driverShare - amount;
      Object.assign(r, { status: 'completed', amountReceived: amount, completedAt: stamp(new Date()) });
      note(r, 'paid ' + amount + ' in cash; driver balance ' + d.balance);
    }
    if (d && r.driverId === d.id && r.status === 'completed') result = { [T.successKey]: true, [T.balanceKey]: String(d.balance) };
    emit(T.paymentResultEvent + f[8] + (f[4] || '0'), { [T.responseKey]: { [T.PAYMENT + 'Result']: result } });
  },
};
const pointsOf = s => String(s || '').split('|').map(parsePoint).filter(Boolean);

// ---------------------------------------------------------------- control surface (the other party)
const control = {
  'request-ride'(b) {                               // a passenger asks for a ride
    const where = x => typeof x === 'string' ? db.places.find(p => p.name.toLowerCase() === x.toLowerCase())
      : x && x.place ? where(x.place) : x && isFinite(x.lat) && isFinite(x.lng) ? { lat: Number(x.lat), lng: Number(x.lng), address: x.address } : null;
    const pickup = where(b.pickup), dropoff = where(b.dropoff);
    if (!pickup || !dropoff) return [400, { error: 'pickup and dropoff: a place name, {place} or {lat,lng[,address]}' }];
    const typed = !!pickup.address;                 // coordinates alone go out as "Your Location"
    const norm = p => ({ lat: p.lat, lng: p.lng, address: p.address || nearestPlace(p).address });
    let pax = db.passengers.find(p => p.id === b.passengerId);
    if (!pax && b.passenger && b.passenger.name) db.passengers.push(pax = { id: 'P' + (++counter), name: b.passenger.name, phone: b.passenger.phone || '' });
    pax = pax || db.passengers[0];
    const r = newRide({ type: 'live', passengerId: pax.id, pickup: norm(pickup), dropoff: norm(dropoff), status: 'waiting',
      discount: Number(b.discount) || 0, pickupTyped: typed, requestedAt: Date.now() });
    const d = offerRide(r, b.driverId);
    if (d) r.jobId = r.offer.jobId;
    return [200, { rideId: r.id, status: r.status, dispatchedTo: d ? d.id : null, jobId: d ? r.offer.jobId : null,
      session: d ? d.session : null }];
  },
  'cancel-ride'(b) {                                // the passenger cancels
    const r = rideById(b.rideId);
    if (!r) return [404, { error: 'no such ride' }];
    if (!['waiting', 'offered', 'accepted', 'arrived', 'booked'].includes(r.status)) return [409, { error: 'ride is ' + r.status }];
    const was = r.status;
    if (r.offer) freeOffer(r, false);
    Object.assign(r, { status: 'cancelled', cancelledBy: 'rider' }); note(r, 'cancelled by rider');
    if (was === 'accepted') emit(T.EVENT_RIDE_CANCELLED + r.id + r.driverId, { [T.KEY_SOCKET_MESSAGE]: r.id });
    if (was === 'arrived') emit(T.EVENT_CANCEL_ON_ARRIVAL + r.driverId + r.id, { [T.KEY_SOCKET_MESSAGE]: r.id });
    return [200, { rideId: r.id, was, status: r.status }];
  },
  'rider-location'(b) {                             // the passenger's position, shown on the ride screen
    const r = rideById(b.rideId);
    if (!r || !r.driverId || !isFinite(b.lat) || !isFinite(b.lng)) return [400, { error: 'rideId of an assigned ride, lat, lng' }];
    r.riderAt = { lat: Number(b.lat), lng: Number(b.lng) };
    emit(T.EVENT_RECEIVE_LOCATION + r.id + r.driverId, { [T.KEY_SOCKET_MESSAGE]: `${b.lat}%${r.passengerId}%${b.lng}` });
    return [200, { rideId: r.id, sentTo: r.driverId }];
  },
  'take-ride'(b) {                                  // another driver takes the ride first
    const r = rideById(b.rideId);
    if (!r || !['waiting', 'offered'].includes(r.status)) return [409, { error: 'ride is not open' }];
    const offered = r.offer && driverById(r.offer.driverId);
    const other = driverById(b.driverId) || { id: String(b.driverId || 'other'), vehicleId: '' };
    if (offered && offered.id === other.id) return [400, { error: 'that driver holds the offer; use the app' }];
    assign(r, other);
    if (offered) emit(T.E_TAKEN + offered.phone + r.id, { [T.KEY_SOCKET_MESSAGE]: r.id });
    return [200, { rideId: r.id, takenBy: other.id, told: offered ? offered.id : null }];
  },
  state: () => [200, { drivers: db.drivers.map(d => Object.assign({}, d, { password: undefined, token23: token23(d), token24: token24(d) })),
    rides: db.rides.map(r => Object.assign({}, r, { offer: r.offer && { driverId: r.offer.driverId, jobId: r.offer.jobId } })),
    log: db.log }],
  reset() { for (const r of db.rides) if (r.offer) clearTimeout(r.offer.timer); load(); return [200, { ok: true }]; },
};

// ---------------------------------------------------------------- HTTP plumbing
function send(res, code, body, type) {
  const buf = Buffer.isBuffer(body) ? body : Buffer.from(JSON.stringify(body));
  res.writeHead(code, { 'Content-Type': type || 'application/json; charset=utf-8', 'Content-Length': buf.length });
  res.end(buf);
}
function handle(req, res) {
  const url = new URL(req.url, BASE), name = decodeURIComponent(url.pathname.slice(1)), q = url.searchParams;
  let raw = '';
  req.on('data', c => { raw += c; });
  req.on('end', () => {
    let b = {};
    try { b = raw ? JSON.parse(raw) : {}; } catch (e) { return send(res, 400, { error: 'body is not JSON' }); }
    if (!process.env.QUIET) console.log(req.method, url.pathname, raw);
    if (req.method === 'POST' && Object.hasOwn(endpoints, name)) {
      const out = endpoints[name](b);
      return send(res, 200, out === undefined ? {} : { [name + 'Result']: out });
    }
    if (name.startsWith('control/') && Object.hasOwn(control, name.slice(8))) {
      const [code, out] = control[name.slice(8)](b);
      return send(res, code, out);
    }
    if (name === 'maps/api/geocode/json') {
      const pt = parsePoint(q.get('latlng'));
      if (!pt) return send(res, 200, { results: [], status: 'INVALID_REQUEST' });
      const p = nearestPlace(pt);
      return send(res, 200, { status: 'OK', results: [{ formatted_address: p.address, place_id: 'place-' + db.places.indexOf(p),
        types: ['point_of_interest'], geometry: { location: { lat: p.lat, lng: p.lng }, location_type: 'APPROXIMATE' } }] });
    }
    if (name === 'maps/api/directions/json') {
      const a = parsePoint(q.get('origin')), z = parsePoint(q.get('destination'));
      if (!a || !z) return send(res, 200, { routes: [], status: 'NOT_FOUND' });
      const route = routeBetween(a, z), ll = p => ({ lat: p.lat, lng: p.lng }), all = route.steps[0].pts.concat(route.steps[1].pts.slice(1));
      return send(res, 200, { status: 'OK', routes: [{ summary: 'Stand-in route', overview_polyline: { points: encodePolyline(all) },
        legs: [{ distance: { text: kmText(route.meters), value: Math.round(route.meters) },
          duration: { text: minText(route.seconds), value: Math.round(route.seconds) },
          start_address: nearestPlace(a).address, end_address: nearestPlace(z).address, start_location: ll(a), end_location: ll(z),
          steps: route.steps.map(s => ({ travel_mode: 'DRIVING', distance: { text: kmText(s.meters), value: Math.round(s.meters) },
            duration: { text: minText(s.seconds), value: Math.round(s.seconds) }, start_location: ll(s.pts[0]),
            end_location: ll(s.pts[s.pts.length - 1]), polyline: { points: encodePolyline(s.pts) } })) }] }] });
    }
    if (name === 'maps/api/staticmap') return send(res, 200, mapPng(q.get('size')), 'image/png');
    if (req.method === 'GET' && name.endsWith('.png')) return send(res, 200, photoPng(name), 'image/png');
    send(res, 404, { error: 'unknown: ' + req.method + ' ' + url.pathname });
  });
}

load();
const server = http.createServer(handle);
io = require('socket.io')(server, { serveClient: false });
io.on('connection', socket => {
  for (const [event, fn] of Object.entries(socketHandlers)) {
    socket.on(event, msg => { log('in', event, msg); try { fn(String(msg)); } catch (e) { console.error(event, e); } });
  }
});
server.listen(PORT, '127.0.0.1', () => console.log('cab backend stand-in on ' + BASE));
