-- The external database that VersatilApp searches and adjusts (PostgreSQL). db.sh loads it.

CREATE TABLE IF NOT EXISTS articulos (
    art_id SERIAL PRIMARY KEY,
    art_codigo TEXT NOT NULL UNIQUE,
    art_codigoalterno TEXT,
    art_nombre TEXT NOT NULL,
    cla1 TEXT,
    cla2 TEXT
);

-- Stock and last capture date of each article in each warehouse.
CREATE TABLE IF NOT EXISTS existencias (
    alm_id INTEGER NOT NULL,
    art_codigo TEXT NOT NULL REFERENCES articulos (art_codigo),
    exi_existencia NUMERIC(14, 3) NOT NULL,
    inv_fechacaptura TIMESTAMP,
    PRIMARY KEY (alm_id, art_codigo)
);

-- Unit cost of each article at each branch.
CREATE TABLE IF NOT EXISTS sucursal_precios (
    suc_id INTEGER NOT NULL,
    art_codigo TEXT NOT NULL REFERENCES articulos (art_codigo),
    spre_costounidadm1 NUMERIC(14, 4) NOT NULL,
    PRIMARY KEY (suc_id, art_codigo)
);

-- The adjustments that Enviar writes: a header and a line per article.
CREATE TABLE IF NOT EXISTS ajustes (
    aju_id SERIAL PRIMARY KEY,
    usuario_id INTEGER NOT NULL,
    alm_id INTEGER NOT NULL,
    suc_id INTEGER NOT NULL,
    motivo TEXT NOT NULL,
    total_positivo NUMERIC(14, 3) NOT NULL,
    total_negativo NUMERIC(14, 3) NOT NULL,
    fecha TIMESTAMP NOT NULL
);

CREATE TABLE IF NOT EXISTS ajustes_detalle (
    aju_id INTEGER NOT NULL REFERENCES ajustes (aju_id),
    art_codigo TEXT NOT NULL,
    tipo_operacion INTEGER NOT NULL,
    cantidad NUMERIC(14, 3),
    exi_existencia NUMERIC(14, 3) NOT NULL,
    exi_nuevaexistencia NUMERIC(14, 3) NOT NULL,
    spre_costounidadm1 NUMERIC(14, 4) NOT NULL,
    cla1 TEXT,
    cla2 TEXT
);
