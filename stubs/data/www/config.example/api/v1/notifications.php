[
  {"id": "n1", "title": "Maintenance dimanche", "message": "Le service sera interrompu dimanche de 3 h à 4 h.", "type": "info", "active": true, "createdAt": "2026-12-01"},
  {"id": "n0", "title": "Ancienne annonce", "message": "Cette annonce n'est plus active.", "type": "info", "active": false, "createdAt": "2026-10-01"}
]
